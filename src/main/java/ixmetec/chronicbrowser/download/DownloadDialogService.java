/*
 * Decides which download dialog to show. showUpdateDialog puts up a wait dialog, then a background
 * thread reads the download state files and disk sizes into a DownloadInfo and posts it to
 * updateDialogHandler. That handler dismisses the wait dialog and calls showDownloadDialog on the
 * handler's thread. Both handlers are created when the service is constructed, so they deliver on
 * the looper of the constructing thread, which must therefore be the UI thread for the dialogs to
 * appear. The context is the dialog parent and is cast to IDownloadDialogPostProcess, so it has to
 * implement that interface.
 */
package ixmetec.chronicbrowser.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.downloadDialog.NewFirstDownloadDialog;
import ixmetec.chronicbrowser.downloadDialog.SizeProperties;
import ixmetec.chronicbrowser.downloadDialog.UpdateDialog;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

/***************************************************************************
 * Task: collects the download situation in a background thread while a wait
 * dialog is shown, then shows the matching download or update dialog.
 ***************************************************************************/
public class DownloadDialogService {

    /**
     * Set by showWaitDialog and null until then, which is why dismissWaitDialog checks for null.
     */
    private ProgressDialog waitDialog;
    private final ChronicaApplication chronicaApplication;
    private Context context;
    private AppProperties appprop;

    public DownloadDialogService(Context context, AppProperties appprop) {
        this.context = context;
        this.appprop = appprop;
        chronicaApplication = ChronicaApplication.getInstance();
    }

    /**
     * An interruption wins over an existing version file: interrupted with a version file gives
     * CONTINUI_DOWNLOAD, not UPDATE, and no interruption with no version file gives
     * FIRST_DOWNLOAD.
     */
    private DownloadType getDownloadType(boolean bThereWasInterruption, boolean versionFileExists) {   // check or find out the download method
        return bThereWasInterruption ? DownloadType.CONTINUI_DOWNLOAD :
            versionFileExists ? DownloadType.UPDATE : DownloadType.FIRST_DOWNLOAD;
    }
    
    public void dismissWaitDialog() {
        if (waitDialog!=null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
    }

    public String getStringResourceByName(String aString) {
        return ResourceHelper.getStringResourceByName(context, aString);
    }

    public void showDownloadDialog(DownloadInfo downloadInfo) {
        chronicaApplication.getGoogleanalyticstracker().send(new HitBuilders.EventBuilder().setCategory("UpdateDialog").setAction("show").setLabel("show Update AlertBox " + VersionService.getAppType().getBuildType()).build());
        // The UpdateDialog is built on every call but shown only in the else branch; both dialogs
        // receive the context as their callback.
        UpdateDialog dialog = new UpdateDialog(context, (IDownloadDialogPostProcess) context, appprop, downloadInfo);

        SourceType sourceType = appprop.getSourceType();
        // Full versions get the selection dialog unless the source is offline, or the source is
        // undefined and this is an update; for example UNDEFINED with FIRST_DOWNLOAD takes the
        // selection dialog, UNDEFINED with UPDATE the UpdateDialog.
        if (!VersionService.isWWII() && !VersionService.isDemoVersion() && ( sourceType != SourceType.OFFLINE && (sourceType != SourceType.UNDEFINED || downloadInfo.getDownloadType() != DownloadType.UPDATE))) {
            NewFirstDownloadDialog newSelectDownloadSlectionDialog = new NewFirstDownloadDialog(context, (IDownloadDialogPostProcess) context, appprop, downloadInfo);
            newSelectDownloadSlectionDialog.show();
        } else {
            dialog.show();
        }
    }

    public void showUpdateDialog(boolean versionFileExists, List<String> updateFileList) {
    	chronicaApplication.getGoogleanalyticstracker().setScreenName("UPDATE DIALOG");

        String contentinformation = getStringResourceByName("getcontentinformation_" + appprop.getAppLanguage());
        showWaitDialog(getStringResourceByName("warten_" + appprop.getAppLanguage()), contentinformation);

        // State files and sizes are read off the calling thread, and the result reaches the
        // dialogs only through updateDialogHandler, which delivers on the thread that built the
        // service.
        Thread thread = new Thread() {
            @Override
            public void run() {
                DownloadStateManager downloadStateManager = new DownloadStateManager(appprop.getHistoryBrowserPath());
                
                // Check download-Method
                boolean bThereWasInterruption = downloadStateManager.isWasinterrupted();
                DownloadType downloadType = getDownloadType(bThereWasInterruption, versionFileExists);
                SizeProperties sizeProperties = new SizeProperties().getSizeProperties(appprop, updateFileList, versionFileExists);

                DownloadInfo downloadInfo = new DownloadInfo(updateFileList, downloadType, sizeProperties.spaceNeededAfterInstallation, sizeProperties.downloadSize, sizeProperties.freeSpace, sizeProperties.spaceNeededDuringInstallation);
                Message message = new Message();
                message.obj = downloadInfo;
                updateDialogHandler.sendMessage(message);
            }
        };
        thread.start();
    }
    
    public void showWaitDialog(String title, String message){
        waitDialog = ProgressDialog.show(context, title, message);
    }
    
    private final Handler updateDialogHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            DownloadInfo downloadInfo = (DownloadInfo)msg.obj;  
            
            dismissWaitDialog();
            
            // A message without a DownloadInfo only closes the wait dialog.
            if (downloadInfo != null){
                showDownloadDialog(downloadInfo);
            }
        }        
    };
    
    /**
     * Lets other code close the wait dialog from any thread by sending an empty message.
     */
    public Handler handlerdismissWaitDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissWaitDialog();
        }
    };
    
}
