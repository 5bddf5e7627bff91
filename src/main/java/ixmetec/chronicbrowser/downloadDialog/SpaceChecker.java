/*
 * Decides whether the device lacks room, using the free space and both space requirements held in
 * a download info object.
 */
package ixmetec.chronicbrowser.downloadDialog;

import ixmetec.chronicbrowser.download.DownloadInfo;

public class SpaceChecker {
    public static boolean notEnoughSpaceOnDevice(DownloadInfo downloadInfo) {
        // Equal values count as enough space; either requirement being larger gives true.
        return downloadInfo.getFreeSpace() < downloadInfo.getSpaceNeededDuringInstallation() ||
                downloadInfo.getFreeSpace() < downloadInfo.getSpaceNeededAfterInstallation();
    }
}
