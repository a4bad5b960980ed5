/**
 * Prints i*100.0/100 as a double for each i from 0 to 99.
 */
public class NUmvber {

	public static void main(String[] args) {
		for (int i = 0; i<100; i++) {
			System.out.println((i*100.0)/100);
		}
	}
}
