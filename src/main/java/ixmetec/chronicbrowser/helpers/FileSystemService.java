package ixmetec.chronicbrowser.helpers;

import android.os.StatFs;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;

public class FileSystemService {

    private FileSystemService() {
    }

    /**
     * Deletes the directory with everything in it. Returns false when something is left.
     */
    public static boolean deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    deleteDirectory(file);
                else
                    file.delete();
            }
        }
        return directory.delete() || !directory.exists();
    }

    /**
     * The free space in MB on the storage that holds the app's data directory (or, while that
     * does not exist yet, its nearest existing parent).
     */
    public static float getFreeSpaceonDevice(AppProperties appProperties) {
        File directory = new File(appProperties.getHistoryBrowserPath());
        while (directory != null && !directory.exists())
            directory = directory.getParentFile();
        if (directory == null)
            return 0;
        StatFs statFs = new StatFs(directory.getPath());
        return (float) statFs.getAvailableBytes() / 1024 / 1024;
    }
}
