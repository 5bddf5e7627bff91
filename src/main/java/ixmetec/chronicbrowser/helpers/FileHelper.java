package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    private static final String NOMEDIA = ".nomedia";

    private FileHelper() {
    }

    /**
     * Puts a .nomedia file into the images directory and each of its subdirectories, so the
     * device's media scanner does not list the app's images. A missing directory is left alone.
     */
    public static void checkMediaFIles(File imagesDir) {
        if (!imagesDir.isDirectory())
            return;
        File nomedia = new File(imagesDir, NOMEDIA);
        try {
            if (!nomedia.exists())
                nomedia.createNewFile();
        } catch (IOException e) {
            Log.w("FileHelper", "cannot create " + nomedia, e);
        }
        File[] files = imagesDir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                checkMediaFIles(file);
        }
    }
}
