/*
 * Reads one image file through ImageIO and writes it out again as a JPEG.
 */
import java.io.File;

import javax.imageio.ImageIO;

public class Test {

	public static void main(String[] args) throws Exception {
		ImageIO.write(ImageIO.read(new File("/host/pics/IMG_9152.CR2")), "jpg", new File("/host/pics/IMG_9152_cr.jpg"));
	}
}
