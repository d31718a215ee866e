package net.solvitra.helper;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class which contains useful helper functions
 */
public class Helper {
    /**
     * Append the 'content' string into file 'fname'
     *
     * @param fname Filename (can be relative or absolute).
     * @param content Text to write into the file.
     */
    public static void printFile(final String fname, final String content) {
        try {
            Log.i("printFile", "fname: " + fname);
            FileWriter filewriter;
            File file = new File(fname);
            Log.i("printFile", "parent: " + file.getParent());
            Log.i("printFile", "parent file: " + file.getParentFile());
            // A bare filename has no parent directory to create
            File parent = file.getParentFile();
            // mkdirs() also returns false when the directory already exists, so false here is not
            // a failure by itself; a missing directory shows up as an IOException on opening the
            // writer.
            boolean mkdirs_status = parent != null && parent.mkdirs();
            Log.i("printFile", "after mkdirs: " + mkdirs_status);
            // Append mode, so repeated calls add to the end of the file.
            filewriter = new FileWriter(file, true);
            try {
                filewriter.write(content);
            } finally {
                filewriter.close();
            }
        } catch (IOException e) {
            Log.e("printFile", "Can't write to '" + fname + "': " + e.getMessage());
        }
    }
}
