package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;

import ixmetec.chronicbrowser.images.ImageFetcher;

public class HBFunctions {

    /**
     * Rounds half up to the given number of decimals, e.g. Round(2.25f, 1) gives 2.3.
     */
    public static float Round(float value, int decimals) {
        float factor = (float) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * The size in bytes that the server reports for the file, or 0 when it cannot tell.
     */
    public static int getFileSizeFromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return 0;
            return Math.max(connection.getContentLength(), 0);
        } catch (IOException | ClassCastException e) {
            Log.w("HBFunctions", "no size for " + url + ": " + e);
            return 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The picture file of that name under the images folder sImageBase, in its subfolder
     * (ImageFetcher.getSubfolder), or null when there is none.
     */
    public static File getEventPictureFile(String sImageBase, String sImage) {
        File file = new File(sImageBase, ImageFetcher.getSubfolder(sImage) + "/" + sImage);
        return file.exists() ? file : null;
    }

    /**
     * True for a whole number such as "1850" or "-44" that Integer.parseInt accepts.
     */
    public static boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The file name with its accents dropped and every character other than a letter, digit,
     * space, dot, underscore or hyphen removed, e.g. "Dvořák (1841).jpa" gives "Dvorak 1841.jpa".
     */
    public static String removeUglyChars(String filename) {
        String plain = Normalizer.normalize(filename, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replaceAll("[^A-Za-z0-9 ._-]", "");
    }
}
