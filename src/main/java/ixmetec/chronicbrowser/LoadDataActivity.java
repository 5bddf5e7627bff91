package ixmetec.chronicbrowser;

/**
 * Told when the content download and the data load have finished.
 */
public interface LoadDataActivity {
    void downloadFinished();

    void loadDataFinished();
}
