package ixmetec.chronicbrowser.options;

/**
 * Called when an option dialog is closed with OK.
 */
public interface OptionDialogPostProcess {
    void optionDialogPostProcess();
}
