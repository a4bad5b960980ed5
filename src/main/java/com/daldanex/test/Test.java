/*
 * Resizes every JPG found directly in one source folder (recursion is off, so subfolders are
 * skipped) to a width of 1024 and writes the results to another folder, using im4java's
 * BatchConverter to run the conversions in parallel.
 */
package com.daldanex.test;

import java.io.IOException;
import java.util.List;

import org.im4java.core.IMOperation;
import org.im4java.utils.BatchConverter;
import org.im4java.utils.ExtensionFilter;
import org.im4java.utils.FilenameLoader;

public class Test {
    public static void main(String[] args) throws IOException, InterruptedException, Exception {
        
        ExtensionFilter extensionFilter = new ExtensionFilter("JPG");
        extensionFilter.setRecursion(false);
        
        FilenameLoader filenameLoader = new FilenameLoader(extensionFilter);        
        List<String> loadFilenames = filenameLoader.loadFilenames("/media/368017638017293F/pics/4gbbackup");
        
        IMOperation op = new IMOperation();
        // The two placeholders are the input and output images, which BatchConverter fills for
        // each file in the list.
        op.addImage();
        op.resize(1024);
        op.addImage();
        
        String outFilename = "/home/home/Desktop/temp/%F";

        BatchConverter batchConverter = new BatchConverter(BatchConverter.Mode.PARALLEL);                
        batchConverter.run(op, loadFilenames, outFilename);
    }    
}
