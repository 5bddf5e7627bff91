/*
 * Callbacks through which the download dialogs report the user's choice back to the host: cancel,
 * online start, offline start, resume, or a chosen language.
 */
package ixmetec.chronicbrowser.downloadDialog;

import java.util.List;

public interface IDownloadDialogPostProcess {
	void downloadDialogPostProcessCancel();
	void downloadDialogPostProcessStartOnline();
	void downloadDialogPostProcessStartOffline(List<String> updateOperations);
    void downloadDialogPostProcessResume(List<String> updateOperations);
	void downloadDialogPostChooseLanguage(String pString);
}
