/*
 * Callback for the start dialog's result: one method takes a single language, the other takes the
 * language, the version and three checkbox choices.
 */
package ixmetec.chronicbrowser.languageDialog;

public interface iTestStartDialogPostProcess {
    public  void languageDialogPostProcess(String RequestedOSMLanguage);
    void postProcessWithChooser(String language, String textVersion, boolean checklicence, boolean arrangeTimeline, boolean wipedata);

}
