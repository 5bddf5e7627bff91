/*
 * Downloads the database and image archives a content update needs, unpacks them into the database
 * and image folders, and reports progress in a progress dialog. The public entry points
 * doUpdatesOffline and doUpdatesOnline each open a new LoadProgressDialog and start a worker
 * thread. That thread calls downloadFile, which retries downloadFileBase, and then unzipDB or
 * unzipImages. Worker code never changes the dialog directly: every status, title and background
 * change travels as a Bundle in a Message to the static loadHandler, which updates the dialog,
 * opens error dialogs or ends the process. Context, dialog, properties and activity are static
 * fields shared by the handler and all instances, so the constructor must run before either entry
 * point. unzipDB signals failure only through the unzipFailed field.
 */
package ixmetec.chronicbrowser.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.LoadProgressDialog;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.helpers.FileHelper;
import ixmetec.chronicbrowser.helpers.MessageHandlerHelper;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Update or upgrade content with all files needed for a database.
 */
public class UpdateContentService {

    /**
     * Set by the constructor and used only after an update_historydb archive is unpacked, to apply
     * the extracted .db file through updateDBContent.
     */
    private UpdateDBService updateDBService;
    /**
     * Reset to false at the start of each unzipDB call and set to true when it hits an
     * IOException. Callers must read it right after unzipDB returns, before the next call clears
     * it.
     */
    private boolean unzipFailed;
    /**
     * Sizes of the random ranges for background image names. The default pick is progress__0 to
     * progress__25 from nextInt(26). The WWII pick adds 26 to nextInt(15), giving progress__26 to
     * progress__40.
     */
    private static int backGroundImages = 26;
    private static int backGroundImagesWWII = 15;

    /**
     * The static fields below are shared by the static loadHandler and the static error dialogs.
     * The constructor overwrites them, so the most recently built instance decides which activity,
     * properties and dialog host every message reaches.
     */
    private static LoadDataActivity loadDataActivity;

    private static AppProperties appprop;
    private static Context context;
    /**
     * Replaced by a new dialog at the start of each doUpdatesOffline or doUpdatesOnline call.
     * downloadFileBase polls its isBtransef() on every chunk, so it must be set before any
     * download starts.
     */
    private static LoadProgressDialog progressDialog;
    private static ChronicaApplication chronicaApplication;

    /**
     * The context must be a LoadDataActivity. It is cast here and later used both as the owner of
     * every AlertDialog and as the Activity that error handlers finish.
     */
    public UpdateContentService(Context context, UpdateDBService updateDBService, AppProperties appProperties) {
        UpdateContentService.context = context;
        this.updateDBService = updateDBService;
        loadDataActivity = (LoadDataActivity) context;
        UpdateContentService.appprop = appProperties;
    }

    /**
     * Runs on the handler's thread for a "downloaderror" status. Pressing Ok finishes the activity
     * and kills the whole process.
     */
    private static void downloadError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Download Error. (" + errorMessage + ") Connection Lost. Please try again.");
        builder.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Downloading the given url to the given filename.
     * <p>
     * When downloading is interrupted then it will be continued after a short time.
     * This will be done max. 15 times.
     */
    private static String downloadFile(String url, String fileName, Handler hMessage, boolean bContinue, String sDownloadInterruptedstring,
                                       String sWaitString, String sInterruptedbyuserString) {
        // An empty return means success. Any other value is "nospaceleft", the localized
        // user-interrupt text, the "Download unterbrochen !" text, or the last error text from
        // downloadFileBase, and callers branch on these.
        String errorMessage = "";
        String errorL = "";
        boolean bDoLoop = true;


        // Counts retries. The check against 15 runs before the increment, so a download that keeps
        // failing gets one first try plus 15 retries (16 attempts in all), with a 3 second pause
        // before each retry.
        int iCounter = 0;
        do {
            errorL = downloadFileBase(url, fileName, hMessage, bContinue, sWaitString);
            // A full disk is not retried, since a new attempt would fail the same way. The text is
            // matched because downloadFileBase returns only the exception message.
            if (errorL.contains("No space left on device") || errorL.contains("ENOSPC")) {
                errorMessage = "nospaceleft";
                bDoLoop = false;
            } else if (errorL.equals("") || errorL.equals("Download unterbrochen !") || errorL.equals("interrupted by the user")) {
                // Success, the "Download unterbrochen !" text and a user stop all end the loop at
                // once. Only the user stop is replaced by the localized text passed in.
                bDoLoop = false;
                if (errorL.equals("interrupted by the user"))
                    errorMessage = sInterruptedbyuserString;
                else
                    errorMessage = errorL;
            } else if (iCounter >= 15) {
                errorMessage = errorL;
                bDoLoop = false;
            } else {


                // Before each retry, the localized interrupted text is shown in the dialog through
                // the handler.
                Message m = new Message();
                Bundle b = new Bundle();
                b.putString("status", sDownloadInterruptedstring);
                m.setData(b);
                hMessage.sendMessage(m);
                iCounter++;
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Later attempts resume: downloadFileBase then keeps the partial file and asks the
                // server for the remaining bytes with a Range header.
                bContinue = true;
            }
        } while (bDoLoop);
        return errorMessage;
    }

    /**
     * This function downloads the file under fileName from the given url.
     * Interrupting the download will keep partial downloaded files like .zip, so
     * the user might resume it later.
     * <p>
     * Returning a nonempty String means an error or an interruption by the user.
     */
    private static String downloadFileBase(String sURL, String sFilename, Handler hMessage, boolean bContinue, String sWaitString) {
        String errorMessage = "";
        InputStream input = null;
        OutputStream output = null;
        try {
            int downloadProgress;
            URL url = new URL(sURL);
            File f = new File(sFilename);
            URLConnection connection = url.openConnection();
            long iFileLength = 0;
            // An existing file is either deleted for a fresh download or, when resuming, its
            // length becomes the start offset. Example: a 4,194,304 byte partial file sends Range:
            // bytes=4194304-.
            if (f.exists()) {
                if (!bContinue) f.delete();
                else {
                    iFileLength = f.length();
                    connection.setRequestProperty("Range", "bytes=" + iFileLength + "-");
                }
            }

            // The timeouts are set before getContentLength, which opens the connection, so they
            // cover the connect and the reads.
            connection.setConnectTimeout(5 * 60 * 1000); // 5 min
            connection.setReadTimeout(60 * 60 * 1000);  //60 min
            // When resuming, this is the length of the remaining part only; it is widened to the
            // full size further down.
            int fileLength = connection.getContentLength();
            // A server that ignores the Range header answers 200 with the whole file. Resume is
            // then dropped, so the file is overwritten from byte zero instead of having the full
            // body appended to the partial one.
            if (bContinue && connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                bContinue = false;
                iFileLength = 0;
            }
            // download the file
            input = connection.getInputStream();
            // Append mode is used only when the partial file is still there and the range was
            // accepted.
            if (f.exists() && bContinue) {
                output = new FileOutputStream(sFilename, true);
            } else {
                output = new FileOutputStream(sFilename);
            }

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            int lastProgress = 0;
            int lastProgressbackground = 0;
            // Resume example: 4,194,304 bytes on disk and 6,291,456 remaining give a fileLength of
            // 10,485,760 and a total of 4096, so the first percentage shown is 40 %.
            if (bContinue) {
                fileLength = (int) (fileLength + iFileLength);
                total = iFileLength / 1024;
            }
            // total counts read calls, not bytes, and the percentage assumes each read filled the
            // 1024 byte buffer. The loop also stops once progressDialog.isBtransef() turns false,
            // which leaves the partial file on disk.
            while ((count = input.read(data)) > 0 && progressDialog.isBtransef()) {
                output.write(data, 0, count);
                // Example: a total of 5120 and a fileLength of 10,485,760 give 5,242,880 /
                // 10,485,760 × 100 = 50.
                downloadProgress = (int) ((total * 1024 / (float) fileLength) * 100);
                if (downloadProgress > 100) downloadProgress = 100;


                // Changes the background when the percentage reaches 50 and 100, once each. 0 does
                // not fire because lastProgressbackground starts at 0.
                if (downloadProgress % 50 == 0 && downloadProgress != lastProgressbackground) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    String sImage = "progress__";
                    Random rMen = new Random();

                    // WWII builds draw from the upper image range, others from the lower one, as
                    // set by the two static counts.
                    if (VersionService.isWWII())
                        sImage = sImage + (backGroundImages + rMen.nextInt(backGroundImagesWWII));
                    else
                        sImage = sImage + rMen.nextInt(backGroundImages);

                    b.putString("changebackground", sImage);
                    m.setData(b);
                    hMessage.sendMessage(m);
                    lastProgressbackground = downloadProgress;
                }

                // Every int is divisible by 1, so a status goes out whenever the whole percentage
                // changes. At 100 the localized wait text replaces the number.
                if (downloadProgress % 1 == 0) {
                    if (lastProgress != downloadProgress) {
                        Message m = new Message();
                        Bundle b = new Bundle();
                        if (downloadProgress == 100) {
                            b.putString("status", sWaitString);
                        } else {
                            b.putString("status", String.valueOf(downloadProgress) + " %");
                        }
                        m.setData(b);
                        hMessage.sendMessage(m);
                        lastProgress = downloadProgress;
                    }

                }

                total++;
            }
            output.close();
            input.close();
            // Checked after both streams are closed, so a user stop returns a distinct text that
            // downloadFile maps to the localized message instead of retrying.
            if (!progressDialog.isBtransef()) return "interrupted by the user";

        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }

        return errorMessage;
    }

    /**
     * Shows the stack trace of the given exception in a dialog; Ok finishes the activity and kills
     * the process.
     */
    private void generalError(Exception exception) {
        String stackTrace = Log.getStackTraceString(exception);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Error : . Please contact appsupport@mail.example for further help." + "\r\n" + stackTrace);
        builder.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Builds a message that the handler routes by its status value, such as "downloaderror" or
     * "updateerror", with the error text under "errormessage" for the dialog.
     */
    private Message getMessage(String errorMessage, String status) {
        Message m = new Message();

        Bundle b = new Bundle();

        b.putString("status", status);

        b.putString("errormessage", errorMessage);

        m.setData(b);
        return m;
    }

    /**
     * Example: a database zip named data.zip gives the web files URI followed by data_online.zip.
     * doUpdatesOnline saves the download under the same changed name in the database folder.
     */
    public static String getOnlineZipURL(AppProperties appProperties) {
        return appProperties.getWebfilesURI() + appProperties.getsDatabasezip().replace(".zip", "_online.zip");
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that first loads this
     * class, so dialog updates from worker threads run there. A background change is applied
     * first. Then the status and other keys pick exactly one action, in the order written, so
     * SmallText is shown only when the status matches none of the earlier cases.
     */
    private static Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle b = msg.getData();
            String show = b.getString("status");
            String sImage = b.getString("changebackground");
            String sTitel = b.getString("TitleText");
            String sSmalltext = b.getString("SmallText");
            String sError = b.getString("errormessage");

            // Missing keys become empty strings, so the equals checks below never see null.
            if (show == null) show = "";
            if (sError == null) sError = "";
            if (sImage == null) sImage = "";
            if (sTitel == null) sTitel = "";
            if (sSmalltext == null) sSmalltext = "";
            if (!sImage.equals("")) {
                progressDialog.setImage(sImage);
            }
            // nospaceleft, wrongcache and the two error statuses open dialogs whose Ok ends the
            // process; stop_transfer ends it at once.
            if (show.equals("nospaceleft")) {
                showNoSpaceLeftAlert();
            } else if (show.equals("finish")) {
                Log.v("check nomedia files ", " start");
                FileHelper.checkMediaFIles(new File(appprop.getHistoryBrowserPath() + "/images"));
                Log.v("check nomedia files ", " end");
                // loadDataFinished runs after FileHelper.checkMediaFIles has run on the images
                // folder and before the dialog is dismissed.
                loadDataActivity.loadDataFinished();
                progressDialog.dismiss();
            } else if (show.equals("wrongcache")) {
                showWrongCacheDialog();
            } else if (!sSmalltext.equals("")) {
                progressDialog.setSmallText(Html.fromHtml(sSmalltext));
            } else if (show.equals("stop_transfer")) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else if (show.equals("eventcachefinished")) {
                progressDialog.dismiss();
            } else if (show.equals("downloaderror")) {
                downloadError(sError);
            } else if (show.equals("updateerror")) {
                updateError(sError);
            } else if (show.equals("finished_downloading")) {
                progressDialog.dismiss();
                loadDataActivity.downloadFinished();
            } else if (show.equals("setTitle")) {
                progressDialog.setTitelText(Html.fromHtml(sTitel));
            } else {
                // Any other status text, such as "57 %", is shown as HTML in the main text line.
                progressDialog.setText(Html.fromHtml(show));
            }
        }
    };

    /**
     * Sends a plain status. A value such as "finished_downloading" triggers the matching handler
     * action instead of being shown.
     */
    private void setStatusProgress(String sProgress) {
        Message m = new Message();

        Bundle b = new Bundle();

        b.putString("status", sProgress);
        m.setData(b);
        loadHandler.sendMessage(m);
    }

    /**
     * The status "setTitle" tells the handler to read TitleText. Without it, the handler would
     * ignore TitleText and set an empty main text.
     */
    private void setTitleProgress(String sProgress) {
        Message m = new Message();
        Bundle b = new Bundle();
        b.putString("TitleText", sProgress);
        b.putString("status", "setTitle");

        m.setData(b);
        loadHandler.sendMessage(m);
    }

    /**
     * The localized text comes from a string resource named nospaceleft_ plus the app language; Ok
     * ends the process.
     */
    public static void showNoSpaceLeftAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceHelper.getStringResourceByName(context, "nospaceleft_" + appprop.getAppLanguage()));
        builder.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Shown for a "wrongcache" status; Ok ends the process.
     */
    private static void showWrongCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Please restart the App.");
        builder.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }


    /**
     * Extracts the images of the given zip file into location, creating the first-level folders
     * if needed. Entries that cannot be extracted are logged and skipped.
     */
    private void unzipImages(String zipFile, String location, Handler hMessage) {
        // Failures for single entries are logged and skipped. Only an IOException outside the
        // loop, such as one from opening the archive, ends the whole extraction, and no failure
        // reaches the handler or unzipFailed.
        try {
            int size;
            int downloadProgress;

            int progresscounter = 0;
            File f = new File(zipFile);
            long lLength = f.length();
            double dLength = (double) lLength;
            // Estimated entry count: 78 per whole megabyte of the zip. Example: a 10.5 MB archive
            // gives 78 × 10 = 780, so entry 390 shows 50 %. Below 1 MB this is 0, the float
            // division yields infinity, and the percentage is clamped to 100.
            int iMaxProgress = 78 * (int) ((dLength / (1024 * 1024)));
            Message m;
            Bundle b;

            int lastProgressbackground = 0;
            java.util.zip.ZipFile zipEntry;
            // From Android N on, entry names are decoded as ISO-8859-1, where every byte maps to a
            // character, so archives whose names are not valid UTF-8 can still be read. Older
            // versions use the default constructor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                zipEntry = new java.util.zip.ZipFile(zipFile, Charset.forName("ISO-8859-1"));
            }else{
                zipEntry = new java.util.zip.ZipFile(zipFile);
            }

            // progresscounter counts every entry, including skipped ones, before any check.
            for (Enumeration<java.util.zip.ZipEntry> list = (Enumeration<ZipEntry>) zipEntry.entries(); list.hasMoreElements(); ) {
                progresscounter++;
                try {
                    java.util.zip.ZipEntry entry = list.nextElement();


                    String sname = entry.getName();
                    // Entries whose resolved path would leave location are skipped. An IOException
                    // from resolving the path lands in the per-entry catch below.
                    if (!isInsideFolder(location, sname)) {
                        Log.e("UNZIP ERROR", "Entry outside of target folder skipped: " + sname);
                        continue;
                    }
                    // Only the first path segment is created, with mkdir. Names are appended to
                    // location unchanged, so location must end with a separator.
                    if(sname.contains("/")){
                        File dFolder = new File(location + sname.substring(0,sname.indexOf("/")));

                        if(!dFolder.exists()) dFolder.mkdir();
                    }


                    downloadProgress = (int) ((progresscounter / (float)iMaxProgress) * 100);
                    if (downloadProgress > 100) downloadProgress = 100;

                    // Nested zip entries are not extracted and send no progress message.
                    if (!sname.endsWith(".zip")) {
                        // The background changes at 25, 50, 75 and 100 percent. It does not change
                        // at 0, since lastProgressbackground starts there.
                        if (downloadProgress % 25 == 0 && lastProgressbackground != downloadProgress) {
                            b = new Bundle();
                            Random rMen = new Random();

                            String sImage = "progress__";
                            if (VersionService.isWWII())
                                sImage = sImage + (backGroundImages + rMen.nextInt(backGroundImagesWWII));
                            else
                                sImage = sImage + rMen.nextInt(backGroundImages);

                            b.putString("changebackground", sImage);
                            m = new Message();
                            m.setData(b);
                            hMessage.sendMessage(m);
                            lastProgressbackground = downloadProgress;
                        }



                        // A status goes out on every 20th entry rather than on each percentage
                        // change.
                        if (progresscounter % 20 == 0) {

                            b = new Bundle();
                            b.putString("status", String.valueOf(downloadProgress) + " %");

                            m = new Message();
                            m.setData(b);
                            hMessage.sendMessage(m);
                        }

                        // Each entry gets its own input stream, which is closed after the write
                        // attempt whether or not writing succeeded.
                        InputStream in = new BufferedInputStream(zipEntry.getInputStream(entry));

                        byte data[] = new byte[BUFFER_SIZE];

                        String sFileNamezip = location + entry.getName();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(sFileNamezip);
                            BufferedOutputStream dest = new BufferedOutputStream(fos,
                                    BUFFER_SIZE);


                            while ((size = in.read(data, 0, BUFFER_SIZE)) != -1) {
                                dest.write(data, 0, size);
                            }

                            dest.flush();
                            dest.close();
                            fos.close();

                        } catch (Exception e) {
                            // A write failure loses only this file; the loop goes on with the next
                            // entry.
                            e.printStackTrace();
                            Log.e("UNZIP ERROR", "Image could not be written: " + sFileNamezip);
                            closeQuietly(fos);
                        }

                        in.close();
                    }
                } catch (Exception e) {

                    // Reached for errors while reading an entry, such as from name decoding or the
                    // path check. The entry is skipped and extraction continues.
                    e.printStackTrace();
                    Log.e("UNZIP ERROR","Image could not be unzipped. Wrong characters ?");
                }
            }
            zipEntry.close();
        }

        catch (IOException e) {

            e.printStackTrace();
        }
        Log.v("unzip", " fertig ");

    }

    /**
     * Shown for an "updateerror" status with the failure text; Ok ends the process.
     */
    private static void updateError(String sError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Update Error. (" + sError + ") Please contact app support: appsupport@mail.example");
        builder.setNeutralButton("Ok", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * @param aluFiles   List of entries separated by ';', the first token being the file name
     * @param bresumeall whether interrupted downloads may be resumed
     */
    public boolean doUpdatesOffline(final List<String> aluFiles, final boolean bresumeall) {
        // Must be called on the UI thread, since it creates and shows the dialog. The work then
        // runs on a new thread and this method returns false at once; the outcome is reported only
        // through loadHandler.
        progressDialog = new LoadProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        boolean bReturn = true;
        progressDialog.show();
        Thread th = new Thread() {

            public void run() {
                String errorMessage = "";
                // Localized texts are looked up once, by resource names ending in the app language
                // code, and then passed to every downloadFile call.
                String sDownloadInterruptedstring = ResourceHelper.getStringResourceByName(context, "downloadinterrupted_" + appprop.getAppLanguage());
                String sWaitString = ResourceHelper.getStringResourceByName(context, "warten_" + appprop.getAppLanguage());
                String sInterruptedbyuserString = ResourceHelper.getStringResourceByName(context, "downloadinterruptedbyuser_" + appprop.getAppLanguage());


                // The state manager's lists, read below, decide which entries to skip or resume.
                // Without resume, removestatefiles runs first.
                DownloadStateManager downloadstatemanager = new DownloadStateManager(appprop.getHistoryBrowserPath(),
                        aluFiles);

                boolean bdownload;
                boolean bcontinue;

                if (!bresumeall)
                    downloadstatemanager.removestatefiles();

                Message m = new Message();
                Bundle b = new Bundle();
                String sImage = "progress__";
                Random rMen = new Random();
                if (VersionService.isWWII())
                    sImage = sImage + (backGroundImages + rMen.nextInt(backGroundImagesWWII));
                else
                    sImage = sImage + rMen.nextInt(backGroundImages);
                b.putString("changebackground", sImage);
                m.setData(b);
                loadHandler.sendMessage(m);

                b = new Bundle();

                // ifeedback and ilastfeedback form the n/m counter in titles. With 5 list entries
                // the first one reads 1/4. ifeedback rises after each image or update_historydb
                // entry, whether or not it succeeded.
                int ifeedback = 1;
                int ilastfeedback = aluFiles.size() - 1;
                // Setting btransfer to true ends the loop and skips the closing step; every error
                // branch sets it.
                boolean btransfer = false;
                for (int it = 0; it < aluFiles.size() && !btransfer; it++) {

                    String sinput = aluFiles.get(it);
                    // Only the first ';' separated token picks a branch. The full entry string is
                    // the key passed to the state manager.
                    StringTokenizer st = new StringTokenizer(sinput, ";");
                    String sFile = st.nextToken();

                    // With resume, bcontinue marks an entry listed for resuming. bdownload ends up
                    // false only when the last run was interrupted, the entry is already in the
                    // downloading or downloaded list, and it is not listed for resume. Every other
                    // entry is downloaded again. Example: after an interruption, an entry in the
                    // downloaded list and not in the resume list is skipped.
                    if (bresumeall) {
                        bcontinue = downloadstatemanager.getAltoresume().contains(sinput);
                        bdownload = (!downloadstatemanager.getAldownloading().contains(sinput) &&
                                !downloadstatemanager.getAldownloaded().contains(sinput)) ? true : false;
                        if (downloadstatemanager.isWasinterrupted() && !bdownload && !bcontinue) {
                            bdownload = false;
                        } else {
                            bdownload = true;
                        }
                    } else {
                        bdownload = true;
                        bcontinue = false;
                    }
                    // Checked before each entry: if isBtransef() is false, the activity is
                    // finished and the process killed from this worker thread.
                    if (!progressDialog.isBtransef()) {
                        ((Activity) context).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    // Webfiles version check
                    if (sFile.contains("version")) {
                        // The version file is always fetched fresh, without resume and regardless
                        // of bdownload.
                        m = new Message();
                        b = new Bundle();
                        b.putString("status", "Versionscheck ...");
                        m.setData(b);
                        loadHandler.sendMessage(m);
                        String sFilenamecp = appprop.getHistoryBrowserPath() + appprop.getVersionenFile();
                        File fc = new File(sFilenamecp);
                        if (new File(sFilenamecp).exists()) {
                            fc.delete();
                        }

                        errorMessage = downloadFile(appprop.getWebfilesURI() + appprop.getVersionenFile(), appprop.getHistoryBrowserPath() + appprop.getVersionenFile(),
                                loadHandler, false, sDownloadInterruptedstring, sWaitString, sInterruptedbyuserString);

                        if (errorMessage.equals("nospaceleft")) {
                            MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
                            btransfer = true;
                        } else if (!errorMessage.equals("")) {
                            m = getMessage(errorMessage, "downloaderror");
                            loadHandler.sendMessage(m);
                            btransfer = true;
                        }
                    } else if (sFile.startsWith("history") && sFile.endsWith(".zip") && bdownload) {
                        // Before the full database is downloaded, any database file named for
                        // upgrade is deleted; a failed delete is ignored.
                        if (!appprop.getsDatabasename2upgrade().equals("")) {
                            try {
                                File fdel = new File(appprop.getDatabasePath() + appprop.getsDatabasename2upgrade());
                                fdel.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        m = new Message();
                        b = new Bundle();
                        b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "lade1_" + appprop.getAppLanguage()));
                        b.putString("status", "setTitle");
                        m.setData(b);
                        loadHandler.sendMessage(m);

                        // The entry is marked downloading before the transfer and downloaded only
                        // after the file is complete, so an interrupted run leaves it in the
                        // downloading list.
                        downloadstatemanager.downloading(sinput);
                        // The URL and the target use the configured database zip name, not the
                        // name from the list entry.
                        errorMessage = downloadFile(appprop.getWebfilesURI() + appprop.getsDatabasezip(), appprop.getDatabasePath() + appprop.getsDatabasezip(),
                                loadHandler, bcontinue, sDownloadInterruptedstring, sWaitString, sInterruptedbyuserString);

                        if (errorMessage.equals("nospaceleft")) {
                            MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
                            btransfer = true;
                        } else {
                            if (errorMessage.equals("")) {

                                downloadstatemanager.downloaded(sinput);

                                m = new Message();
                                b = new Bundle();
                                b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "entpacke1_" + appprop.getAppLanguage()));
                                b.putString("status", "setTitle");
                                m.setData(b);
                                loadHandler.sendMessage(m);

                                String sFilenamezip = appprop.getDatabasePath() + appprop.getsDatabasezip();
                                File f1 = new File(sFilenamezip);
                                unzipDB(sFilenamezip, appprop.getDatabasePath(), loadHandler);
                                // A failed unpack stops the loop, but the zip is still deleted
                                // below, so a new run downloads it again.
                                if (unzipFailed) {
                                    loadHandler.sendMessage(getMessage("Error in unzipping", "updateerror"));
                                    btransfer = true;
                                }

                                f1 = new File(sFilenamezip);
                                if (new File(sFilenamezip).exists()) {
                                    f1.delete();
                                }



                            } else {
                                m = getMessage(errorMessage, "downloaderror");
                                loadHandler.sendMessage(m);
                                btransfer = true;
                            }
                        }
                    }
                    // download Images
                    else if (sFile.endsWith(".zip") && (sFile.startsWith("image") || sFile.startsWith("update_images") ||
                            sFile.startsWith("upgrade_images") || sFile.startsWith("upgrade2maps_images")) && bdownload) {

                        m = new Message();
                        b = new Bundle();

                        // update_images archives show the n/m counter in the title; other image
                        // archives use a single text.
                        if (sFile.contains("update_")) {
                            b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "lade_" + appprop.getAppLanguage()) + " " +
                                    ifeedback + "/" + ilastfeedback);
                        } else {
                            b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "lade2_" + appprop.getAppLanguage()));
                        }

                        b.putString("status", "setTitle");
                        m.setData(b);
                        loadHandler.sendMessage(m);

                        // Image archives are saved in the images folder under their list name and
                        // deleted after unpacking.
                        String sFilenamezip = appprop.getImagesPath() + sFile;
                        File f1 = new File(sFilenamezip);

                        downloadstatemanager.downloading(sinput);
                        errorMessage = downloadFile(appprop.getWebfilesURI() + sFile, sFilenamezip, loadHandler, bcontinue, sDownloadInterruptedstring,
                                sWaitString, sInterruptedbyuserString);


                        if (errorMessage.equals("nospaceleft")) {
                            MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
                            btransfer = true;
                        } else if (errorMessage.equals("")) {

                            downloadstatemanager.downloaded(sinput);

                            m = new Message();
                            b = new Bundle();
                            if (sFile.contains("update_")) {
                                b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "entpacke_" + appprop.getAppLanguage()) + " " +
                                        ifeedback + "/" + ilastfeedback);
                            } else {
                                b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "entpacke2_" + appprop.getAppLanguage()));
                            }
                            b.putString("status", "setTitle");
                            m.setData(b);
                            loadHandler.sendMessage(m);

                            // Failures inside unzipImages do not set btransfer, so the loop
                            // continues and the update can finish with some images not written.
                            unzipImages(sFilenamezip, appprop.getImagesPath(), loadHandler);

                            f1 = new File(sFilenamezip);
                            if (new File(sFilenamezip).exists()) {
                                f1.delete();
                            }

                        } else {
                            m = getMessage(errorMessage, "downloaderror");
                            loadHandler.sendMessage(m);
                            btransfer = true;
                        }

                        ifeedback++;
                    }
                    //update_xxxxdb
                    else if (sFile.startsWith("update_historydb") && sFile.endsWith(".zip") && bdownload) {

                        m = new Message();
                        b = new Bundle();
                        b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "lade_" + appprop.getAppLanguage()) + " " +
                                ifeedback + "/" + ilastfeedback);
                        b.putString("status", "setTitle");
                        m.setData(b);
                        loadHandler.sendMessage(m);
                        // bOK separates the download result from the later unpack-and-apply step.
                        // This branch does not report to the state manager, so the resume lists do
                        // not track it.
                        boolean bOK = true;
                        String sFilenamezip = appprop.getDatabasePath() + sFile;
                        File f1 = new File(sFilenamezip);
                        errorMessage = downloadFile(appprop.getWebfilesURI() + sFile, appprop.getDatabasePath() + sFile, loadHandler, bcontinue, sDownloadInterruptedstring,
                                sWaitString, sInterruptedbyuserString);

                        if (errorMessage.equals("nospaceleft")) {
                            MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
                            btransfer = true;
                            bOK = false;
                        } else if (!errorMessage.equals("")) {
                            m = getMessage(errorMessage, "downloaderror");
                            loadHandler.sendMessage(m);
                            btransfer = true;
                            bOK = false;
                        }

                        if (bOK) {
                            m = new Message();
                            b = new Bundle();
                            b.putString("TitleText", ResourceHelper.getStringResourceByName(context, "entpacke_" + appprop.getAppLanguage()) + " " +
                                    ifeedback + "/" + ilastfeedback);
                            b.putString("status", "setTitle");
                            m.setData(b);
                            loadHandler.sendMessage(m);
                            sFilenamezip = appprop.getDatabasePath() + sFile;
                            f1 = new File(sFilenamezip);
                            unzipDB(sFilenamezip, appprop.getDatabasePath(), loadHandler);
                            f1 = new File(sFilenamezip);
                            if (new File(sFilenamezip).exists()) {
                                f1.delete();
                            }
                            // Example: update_historydb_3.zip is expected to yield
                            // update_historydb_3.db in the database folder. unzipFailed is checked
                            // first, so after a failed unpack updateDBContent is not called.
                            String sAutodbfile = sFile.replace(".zip", ".db");
                            if (unzipFailed || !updateDBService.updateDBContent(appprop.getDatabasePath() + sAutodbfile, loadHandler)) {
                                Message m1 = getMessage("Error in Updating", "updateerror");
                                loadHandler.sendMessage(m1);
                                btransfer = true;
                            }
                        }

                        ifeedback++;
                    }
                }

                // Reached only when no branch stopped the loop. The info file result is not
                // checked, the state files are cleared so the next run starts without resume data,
                // and the source type becomes OFFLINE before the handler dismisses the dialog.
                if (!btransfer) {
                    Message m1;
                    m1 = new Message();
                    b = new Bundle();
                    b.putString("status", "update Infofile ...");
                    m1.setData(b);
                    loadHandler.sendMessage(m1);
                    downloadFile(appprop.getWebfilesURI() + appprop.getInfoFile(), appprop.getHistoryBrowserPath() + appprop.getInfoFile(), loadHandler, false,
                            sDownloadInterruptedstring, sWaitString, sInterruptedbyuserString);

                    downloadstatemanager.removestatefiles();

                    appprop.setSourceType(SourceType.OFFLINE);

                    m1 = new Message();
                    b = new Bundle();
                    b.putString("status", "finished_downloading");
                    m1.setData(b);
                    loadHandler.sendMessage(m1);
                }

            }
        };
        th.start();
        // Always false, because the work has only been started.
        return !bReturn;
    }



    /**
     * Downloads the online database zip, unzips it into the database folder and marks the
     * source as online.
     *
     * @return always false
     */
    public boolean doUpdatesOnline() {

        // Same threading as doUpdatesOffline, but for a single archive, with no resume and no
        // state manager.
        progressDialog = new LoadProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);

        boolean bReturn = true;
        progressDialog.show();

        Thread th = new Thread() {

            public void run() {

                String sDownloadInterruptedstring = ResourceHelper.getStringResourceByName(context, "downloadinterrupted_" + appprop.getAppLanguage());
                String sWaitString = ResourceHelper.getStringResourceByName(context, "warten_" + appprop.getAppLanguage());
                String sInterruptedbyuserString = ResourceHelper.getStringResourceByName(context, "downloadinterruptedbyuser_" + appprop.getAppLanguage());
                String errorMessage;
                Bundle b;
                Message m;
                m = new Message();
                b = new Bundle();
                String sImage = "progress__";
                Random rMen = new Random();

                if (VersionService.isWWII())
                    sImage = sImage + (backGroundImages + rMen.nextInt(backGroundImagesWWII));
                else
                    sImage = sImage + rMen.nextInt(backGroundImages);

                b.putString("changebackground", sImage);
                m.setData(b);
                loadHandler.sendMessage(m);

                // If isBtransef() is already false, the process is ended before any download.
                if (!progressDialog.isBtransef()) {
                    ((Activity) context).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                setTitleProgress("Update");

                // The URL and the local file name are derived the same way, so both end in
                // _online.zip.
                String onLineZip = getOnlineZipURL(appprop);
                String zipFileName = appprop.getDatabasePath() + appprop.getsDatabasezip().replace(".zip", "_online.zip");

                // No resume: downloadFileBase deletes any earlier partial online zip before
                // downloading.
                errorMessage = downloadFile(onLineZip, zipFileName, loadHandler, false, sDownloadInterruptedstring,
                        sWaitString, sInterruptedbyuserString);

                if (errorMessage.equals("nospaceleft")) {
                    MessageHandlerHelper.sendMessagetoHandler(loadHandler, "nospaceleft", "status");
                } else if (!errorMessage.equals("")) {
                    m = getMessage(errorMessage, "downloaderror");
                    loadHandler.sendMessage(m);
                } else {
                    setTitleProgress("Update");
                    unzipDB(zipFileName, appprop.getDatabasePath(), loadHandler);

                    // The zip is deleted before unzipFailed is checked, so a failed unpack needs a
                    // full new download.
                    if (new File(zipFileName).exists()) {
                        new File(zipFileName).delete();
                    }
                    // On failure the run ends without changing the source type or the saved online
                    // update date.
                    if (unzipFailed) {
                        loadHandler.sendMessage(getMessage("Error in unzipping", "updateerror"));
                        return;
                    }
                    // Only after an unpack without IOException is the source switched to ONLINE
                    // and the current time saved as the last online update.
                    appprop.setSourceType(SourceType.ONLINE);
                    new PreferenceService(appprop).saveLastOnlineUpdateDate(new Date());
                    // The handler then dismisses the dialog and calls downloadFinished on the
                    // activity.
                    setStatusProgress("finished_downloading");
                }

            }
        };
        th.start();
        return !bReturn;
    }

    /**
     * Read and write buffer size for both unzip methods.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Null-safe close used in finally blocks. A failing close is printed and swallowed, so it
     * cannot replace the result already reached.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects entries such as ../x that would resolve outside location. Example: location
     * /data/db/ and entry ../x resolve to /data/x, which lacks the prefix /data/db/ and is
     * rejected.
     */
    private static boolean isInsideFolder(String location, String entryName) throws IOException {
        // An empty location is resolved as the working directory ".", which matches the target
        // below being built from the bare entry name.
        String base = new File(location.isEmpty() ? "." : location).getCanonicalPath();
        String target = new File(location + entryName).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/db2 from counting as inside
        // /data/db. An entry that resolves to location itself also fails, since the target then
        // lacks the separator.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }


    /**
     * Extracts all entries of the given zip file, except nested zip files, into the given
     * location and reports the progress to the handler.
     *
     * @param zipFile  path of the zip file
     * @param location folder the zip file shall be extracted to. Should be appprop.getDatabasePath()
     * @param h        handler receiving the progress messages
     */
    public void unzipDB(String zipFile, String location, Handler h) {
        String sFilename;
        // Cleared first, so callers see only the result of this call.
        unzipFailed = false;
        java.util.zip.ZipFile zipEntry = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            int size;
            int downloadProgress;
            int progresscounter;

            // Starts at 1, so the division below cannot divide by zero if the zip file is gone.
            // Otherwise it is the zip size times 3.0 for English or 3.2 for other languages, read
            // again for every entry.
            long iMaxProgress = 1;
            zipEntry = new java.util.zip.ZipFile(zipFile);
            // Any IOException, whether from the path check, opening an entry or writing, stops the
            // whole loop and sets unzipFailed.
            for (Enumeration<ZipEntry> list = (Enumeration<ZipEntry>) zipEntry.entries(); list.hasMoreElements(); ) {
                ZipEntry entry = list.nextElement();

                File f = new File(zipFile);
                if (f.exists()) {
                    if (appprop.getAppLanguage().equals("en")) {
                        iMaxProgress = (long) (f.length() * 3.0f);
                    } else {
                        iMaxProgress = (long) (f.length() * 3.2f);
                    }
                }
                sFilename = entry.getName();
                // Entries that would leave location are logged and skipped without failing the
                // extraction.
                if (!isInsideFolder(location, sFilename)) {
                    Log.e("UNZIP ERROR", "Entry outside of target folder skipped: " + sFilename);
                } else if (!sFilename.endsWith(".zip")) {

                    in = new BufferedInputStream(zipEntry.getInputStream(entry));

                    byte[] data1 = new byte[BUFFER_SIZE];


                    // As in unzipImages, the name is appended to location directly. No folders are
                    // created here, so entries in subfolders need those folders to exist already.
                    fos = new FileOutputStream(location + entry.getName());
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER_SIZE);
                    Log.v("vor unzip : ", entry.getName());
                    Bundle b = null;
                    Message m;
                    progresscounter = 0;
                    // Progress restarts at zero for each entry. Starting lastProgress and
                    // lastProgressbackground at -1 makes the 0 % status and the first background
                    // change go out on the first read.
                    int lastProgress = -1;
                    int lastProgressbackground = -1;
                    String sImage;

                    while ((size = in.read(data1, 0, BUFFER_SIZE)) != -1) {

                        dest.write(data1, 0, size);

                        // progresscounter holds the bytes of this entry written before the current
                        // read. Example: a 10,000,000 byte zip in English gives an iMaxProgress of
                        // 30,000,000, so 15,000,000 written bytes show 50 %.
                        downloadProgress = (int) (progresscounter / (float) iMaxProgress * 100);
                        if (downloadProgress > 100)
                            downloadProgress = 100;

                        // The background changes at 0, 50 and 100 percent of the estimate, at most
                        // once each per entry.
                        if (downloadProgress % 50 == 0) {
                            if (lastProgressbackground != downloadProgress) {
                                b = new Bundle();

                                sImage = "progress__";
                                Random rMen = new Random();
                                if (VersionService.isWWII())
                                    sImage = sImage + (backGroundImages + rMen.nextInt(backGroundImagesWWII));
                                else
                                    sImage = sImage + rMen.nextInt(backGroundImages);
                                b.putString("changebackground", sImage);

                                m = new Message();
                                m.setData(b);
                                h.sendMessage(m);
                                lastProgressbackground = downloadProgress;
                            }

                        }

                        if (downloadProgress % 1 == 0) {
                            if (lastProgress != downloadProgress) {
                                b = new Bundle();
                                b.putString("status", downloadProgress + " %");
                                m = new Message();
                                m.setData(b);
                                h.sendMessage(m);
                                lastProgress = downloadProgress;
                            }

                        }
                        progresscounter += size;
                    }

                    Log.v("nach unzip : ", entry.getName());
                    dest.flush();
                    dest.close();
                    fos.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            // Any IOException ends the extraction of all remaining entries; it is logged and
            // recorded in unzipFailed. No message reaches the handler.
            e.printStackTrace();
            unzipFailed = true;
        } finally {
            // Closes the last entry's streams and the archive if an exception left them open; on
            // the normal path the explicit closes have already run.
            closeQuietly(fos);
            closeQuietly(in);
            closeQuietly(zipEntry);
        }
        Log.v("unzip", " fertig ");
    }

}
