/*
 * Carries the result of the download check from the background thread to the dialogs: the download
 * type, the list of update operations and the size figures, all set once in the constructor and
 * only read afterwards.
 */
package ixmetec.chronicbrowser.download;

import java.util.List;

public class DownloadInfo{
    private int freeSpace;
    private int spaceNeededAfterInstallation;
    private int downloadSize;
    private DownloadType downloadType;
    private List<String> updateOperations;
    private int spaceNeededDuringInstallation;

    /**
     * Parameter order differs from field order (after-installation space, download size, free
     * space, during-installation space), so callers must pass the ints in exactly this order; the
     * list is stored as given, not copied.
     */
    public DownloadInfo(List<String> updateOperations, DownloadType downloadType, int spaceNeededAfterInstallation, int downloadSize, int freeSpace, int spaceNeededDuringInstallation) {
        this.updateOperations = updateOperations;
        this.downloadType = downloadType;
        this.spaceNeededAfterInstallation = spaceNeededAfterInstallation;
        this.downloadSize = downloadSize;
        this.freeSpace = freeSpace;
        this.spaceNeededDuringInstallation = spaceNeededDuringInstallation;
    }

    public int getDownloadSize() {
        return this.downloadSize;
    }

    public DownloadType getDownloadType() {
        return this.downloadType;
    }

    public int getFreeSpace() {
        return this.freeSpace;
    }

    public int getSpaceNeededAfterInstallation() { return this.spaceNeededAfterInstallation; }

    public int getSpaceNeededDuringInstallation() {
        return this.spaceNeededDuringInstallation;
    }

    public List<String> getUpdateOperations() {
        return this.updateOperations;
    }

}
