/*
 * Finds the image file for an event or phase by its wiki id, and loads it as a path or Bitmap
 * either from the local images folder or from a web server, chosen by the source type in
 * AppProperties. The class is a singleton: getInstance(AppProperties) must run first to build the
 * instance and its id-to-filename map from HistoryData, and until then getInstance() returns null.
 * A lookup maps the id to a filename through checkWikiId and puts it under a folder from
 * getSubfolder. It then confirms the file exists, with File.exists for disk or an HTTP HEAD
 * request for the web, before decoding and scaling. ONLINE reads from the web, OFFLINE and
 * UNDEFINED read from disk, and any other source type yields null or an empty path.
 */
package ixmetec.chronicbrowser.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    /**
     * Set only in createImageFetcher.
     */
    private static ImageFetcher imageFetcherInstance;
    private AppProperties appProperties;
    /**
     * Maps wiki id to image file name; filled once when the instance is created.
     */
    private Map<String, String> imageNames;
    private SourceType sourceType;
    private String webImageMainPath;


    protected ImageFetcher() {
    }

    /**
     * Rejects ids that are null or shorter than 2 characters, then requires a mapped name longer
     * than 5 characters, so "a.jpa" (5 characters) is refused. Unknown ids return null.
     */
    private String checkWikiId(String wikiId) {
        if (wikiId == null
                || wikiId.isEmpty()
                || wikiId.length() < 2) {

            return null;
        }

        String filename = imageNames.get(wikiId);

        if (filename == null
                || filename.isEmpty()
                || filename.length() <= 5) {
            return null;
        }
        return filename;
    }


    /**
     * Events of type OVERVIEW are left out. Phases are put after events, so a phase sharing a wiki
     * id with an event replaces that event's image name. The two placeholder entries go in last
     * and override any earlier entry under the same keys.
     */
    private static ImageFetcher createImageFetcher(AppProperties appProperties) {
        imageFetcherInstance = new ImageFetcher();
        imageFetcherInstance.appProperties = appProperties;
        imageFetcherInstance.imageNames = new HashMap<>();

        List<Event> events = HistoryData.getEvents();
        for (Event event : events) {
            if (event.getEventType() != EventType.OVERVIEW) {
                imageFetcherInstance.imageNames.put(event.getWikiId(), event.getImageName());
            }
        }

        List<Phase> phases = HistoryData.getPhases();
        for (Phase phase : phases) {
            imageFetcherInstance.imageNames.put(phase.getWikiId(), phase.getImageName());
        }

        // placeholder images
        imageFetcherInstance.imageNames.put("unknown", "unknown.pna");
        imageFetcherInstance.imageNames.put("na", "na.pna");

        imageFetcherInstance.webImageMainPath = appProperties.getWebfilesURIMain();
        imageFetcherInstance.sourceType = appProperties.getSourceType();

        return imageFetcherInstance;
    }

    /**
     * For example, "A.jpa" gives "a." without the dot, so the result is "a/A.jpa". The name needs
     * at least two characters; possibleImagePathes only calls this for names longer than 2.
     */
    private static String createImagePath(String name) {
        return name.substring(0, 2).toLowerCase()
                .replace(".", "")
                + "/" + name;
    }


    /**
     * The folder here is the raw first two characters, without the lower-casing and dot removal
     * that getSubfolder applies. Both results are squared to imageSize, and the placeholder is
     * used when decoding fails.
     */
    private Bitmap getBitMap(String filename, String imagePath, int imageSize, Bitmap placeholder) {
        Bitmap tmp = BitmapFactory.decodeFile(imagePath + filename.substring(0, 2) + "/" + filename);

        if (tmp != null) {
            return Bitmap.createScaledBitmap(tmp, imageSize, imageSize, true);
        }
        return Bitmap.createScaledBitmap(placeholder, imageSize, imageSize, true);
    }

    /**
     * A null or empty name becomes a fallback chosen by whether the image extension property is
     * empty. Callers then look up that fallback as a wiki id like any other.
     */
    private String getImageWhenEmpty(String filename) {
        String fn = appProperties.getsImageExtension().equals("") ? "na.jpg" : "na.jpa";

        filename = filename == null ? fn : filename;
        filename = !filename.equals("") ? filename : fn;

        return filename;
    }

    public static ImageFetcher getInstance() {
        return imageFetcherInstance;
    }

    /**
     * Builds the instance only once; after that the argument is ignored.
     */
    public static ImageFetcher getInstance(AppProperties appProperties) {
        if (imageFetcherInstance == null) {
            return createImageFetcher(appProperties);
        }
        return imageFetcherInstance;
    }

    private String getPicturePathDisk(String filename) {
        return getPicturePathDisk(filename, false);
    }

    /**
     * Returns the absolute path only if the file exists on disk; otherwise it logs the miss and
     * returns "".
     */
    private String getPicturePathDisk(String filename, boolean pna) {
        String path = getPictureWithSubpath(filename, pna);
        if (path.isEmpty()) {
            return "";
        }
        String fullPath = appProperties.getImagesPath() + path;

        File f = new File(fullPath);
        if (f.exists()) {
            return fullPath;
        }
        Log.i(TAG, "getPicturePathDisk: not found " + filename + " (" + path + ")");


        return "";
    }

    /**
     * Spaces that URLEncoder turned into '+' are put back as literal spaces. A '+' in the name
     * itself was already encoded as %2B, so only spaces are affected. A blocking HEAD request
     * confirms the file, so on Android this must run off the main thread.
     */
    private String getPicturePathWeb(String wikiId, boolean pna, WebImageType webfileURIMainType) {
        String s = checkWikiId(wikiId);

        if (s == null || s.isEmpty()) {
            return "";
        }
        String dirname = getSubfolder(s);

        String filename = URLEncoder.encode(s).replace("+", " ");

        if (pna) {
            filename = filename.replace(".jpa", ".pna");
        }

        String webPath = getWebImagePath(webfileURIMainType) + dirname + "/" + filename;
        if (!urlExists(webPath)) {
            return "";
        }
        return webPath;
    }

    /**
     * Returns null if opening fails; callers check for null.
     */
    private static URLConnection getUrlConnection(URL url) {
        URLConnection urlConnection = null;
        try {
            urlConnection = url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    /**
     * Decodes the image file with the given options and closes its stream, also on an error.
     */
    public static Bitmap decodeFileStream(File file, BitmapFactory.Options options) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The web root, then the folder of the image type, then a slash, for example the root followed
     * by "historyimages_small/".
     */
    private String getWebImagePath(WebImageType webfileURIMainType) {
        return webImageMainPath + webfileURIMainType.getPath() + "/";
    }

    /**
     * Names containing "kategorien" or "gruppen", or of at most 2 characters, are kept as they
     * are, with "na.jpa" as the second choice. Other names get their subfolder path twice: once as
     * given and once after HBFunctions.removeUglyChars.
     */
    private static List<String> possibleImagePathes(String filename) {
        List<String> pathes = new ArrayList<>();


        if (filename.contains("kategorien") || filename.contains("gruppen") || filename.length() <= 2) {
            pathes.add(filename);
            pathes.add("na.jpa");
        } else {
            pathes.add(createImagePath(filename));
            pathes.add(createImagePath(HBFunctions.removeUglyChars(filename)));
        }

        return pathes;
    }

    /**
     * Counts ids whose image is missing on disk and logs the running count at each miss.
     */
    private void testImages(Map<String, String> imageNames) {
        int counter = 0;
        for (String key : imageNames.keySet()) {
            if (imageFetcherInstance.getPicturePathDisk(key, false).isEmpty()) {
                counter++;
                Log.i(TAG, "testImages: missing images " + counter);
            }
        }
    }

    /**
     * Any status other than 404 counts as existing, so a 403 or 500 returns true. An IOException
     * returns false.
     */
    private static boolean urlExists(String url) {

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks only the id map; it says nothing about whether the file exists.
     */
    public boolean contains(String wikiId) {
        return imageFetcherInstance.imageNames.containsKey(wikiId);
    }

    /**
     * Same as the overload below with pna false.
     */
    public Bitmap getBitmap(String wikiId, int imageSize, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {

            return getBitmapOnline(wikiId, imageSize, false, webImageType);
        }
        if (sourceType == SourceType.OFFLINE || sourceType == SourceType.UNDEFINED) {
            return getBitmapFromDisk(wikiId, imageSize, false);
        }

        return null;
    }

    public Bitmap getBitmap(String wikiId, int imageSize, boolean pna, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {

            return getBitmapOnline(wikiId, imageSize, pna, webImageType);
        }
        if (sourceType == SourceType.OFFLINE || sourceType == SourceType.UNDEFINED) {
            return getBitmapFromDisk(wikiId, imageSize, pna);
        }

        return null;
    }

    /**
     * A size of 0 decodes the file at full size. Otherwise a first pass reads only the bounds, and
     * a second pass decodes with a power-of-two sample size before squaring the result to size.
     * Any exception is logged and null is returned.
     */
    public Bitmap getBitmapFromDisk(String wikiId, int size, boolean pna) {
        String filename = getImageWhenEmpty(wikiId);
        try {

            String path = getPicturePathDisk(filename, pna);
            if (path.isEmpty()) {
                return null;
            }
            File ff = new File(path);

            if (size != 0) {

                //decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                decodeFileStream(ff, o);

                //Find the correct scale value. It should be the power of 2.
                int scale = 1;
                // The scale doubles while half the scaled width and half the scaled height both
                // stay at least size. For 1000x800 and size 200: at scale 1, 500 and 400 are big
                // enough, so scale becomes 2. At scale 2, 250 and 200 still pass, so scale becomes
                // 4. At scale 4, 125 falls below 200 and the loop stops, so the decode is about
                // 250x200.
                while (o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size)
                    scale *= 2;

                //decode with current scale values
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap bm = decodeFileStream(ff, o2);

                if (bm == null) {
                    return null;
                }

                // Squares the image without keeping its aspect ratio.
                bm = Bitmap.createScaledBitmap(bm, size, size, true);
                return bm;
            }

            Bitmap bm = decodeFileStream(ff, new BitmapFactory.Options());

            return bm;

        } catch (Exception ex) {
            Log.e(TAG, "getBitmapFromDisk: ", ex);
        }
        return null;
    }

    /**
     * In ONLINE mode the path lookup has already sent a HEAD request, so a successful load makes
     * two requests. If the source type is not ONLINE, the disk path is not a valid URL; the
     * resulting exception is caught and null is returned.
     */
    public Bitmap getBitmapOnline(String wikiId, int imageSize, boolean pna, WebImageType webImageType) {
        String filename = getImageWhenEmpty(wikiId);

        try {
            String path = getPicturePath(filename, pna, webImageType);
            if (path.isEmpty()) {
                return null;
            }
            URL url = new URL(path);

            URLConnection uc = getUrlConnection(url);
            if (uc != null) {
                Bitmap bm;
                InputStream in = null;
                try {
                    in = uc.getInputStream();
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }
                }
                if (bm == null) {
                    return null;
                }
                // A size of 0 keeps the downloaded size.
                if (imageSize != 0) {
                    bm = Bitmap.createScaledBitmap(bm, imageSize, imageSize, true);
                }
                Log.i(TAG, "getBitmapOnline: gefunden : " + filename);
                return bm;
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmap Error: ", e);
        }

        return null;
    }

    /**
     * get the picture path for normal images
     *
     * @param wikiId wiki id
     * @return Path to picture, empty String if not found
     */
    public String getPicturePath(String wikiId) {
        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wikiId, false, WebImageType.NORMAL);
        }
        if (sourceType == SourceType.OFFLINE || sourceType == SourceType.UNDEFINED) {
            return getPicturePathDisk(wikiId);
        }
        return "";
    }

    /**
     * get the picture path
     *
     * @param wikiId           wiki id
     * @param pna              get the pna file instead jpa
     * @param webImageType type of the images
     * @return Path to picture, empty String if not found
     */
    public String getPicturePath(String wikiId, boolean pna, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wikiId, pna, webImageType);
        }
        if (sourceType == SourceType.OFFLINE || sourceType == SourceType.UNDEFINED) {
            return getPicturePathDisk(wikiId, pna);
        }
        return "";
    }

    /**
     * In the disk modes this returns the path relative to the images folder and does not check
     * that the file exists.
     */
    public String getPicturePathForHTML(String wikiId, boolean pna, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wikiId, pna, webImageType);
        }
        if (sourceType == SourceType.OFFLINE || sourceType == SourceType.UNDEFINED) {
            return getPictureWithSubpath(wikiId, pna);
        }
        return "";
    }

    /**
     * Get the path of the picture without the App path
     *
     * @param wikiId wiki id
     * @param pna    get the pna file instead jpa
     * @return picture path
     */
    public String getPictureWithSubpath(String wikiId, boolean pna) {
        // Returns an empty string when the id has no usable filename.
        String filename = checkWikiId(wikiId);
        if (filename == null || filename.isEmpty()) {
            Log.i(TAG, "getPicturePathDisk: image empty " + wikiId + " (" + wikiId + ")");

            return "";
        }

        String dirname = getSubfolder(filename);
        String imagePath;
        // On disk, '#' in a name becomes '_', so "Ab#c.jpa" resolves to "ab/Ab_c.jpa". The web
        // path URL-encodes the name instead.
        String newFilename = filename.replace("#", "_");

        if (pna) {
            // Every ".jpa" in the name is replaced, not only the extension.
            newFilename = newFilename.replace(".jpa", ".pna");
        }

        imagePath = dirname + "/" + newFilename;
        return imagePath;
    }

    /** The folder of an image file: the first two letters of its name in lower case, less a dot. */
    public static String getSubfolder(String filename) {
        // Needs at least two characters; the callers in this class pass names that checkWikiId has
        // already held to more than 5.
        return filename.substring(0, 2).toLowerCase().replace(".", "");
    }
}
