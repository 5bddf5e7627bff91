/*
 * Works out, in whole megabytes, how much will be downloaded and how much storage is needed during
 * and after installing the queued packages, and records the device's free space. Each queued name
 * is classed by prefix as a database archive, an image pack or an update. The database and image
 * pack sizes are fetched from the server once per call. Each update's size is fetched on its own.
 * A previously interrupted download lowers the during-installation figure by the size of its
 * partial file. All counters live in public fields that are reset on each call, and the same
 * instance is returned.
 */
package ixmetec.chronicbrowser.downloadDialog;

import java.io.File;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.helpers.FileSystemService;
import ixmetec.chronicbrowser.helpers.HBFunctions;

public class SizeProperties {
    public int sizeDatabaseInMb;
    public int sizeImagePackInMb;
    public int downloadSize = 0;
    public int spaceNeededDuringInstallation = 0;
    public int spaceNeededAfterInstallation = 0;
    public int freeSpace;

    /**
     * Calculates the download size and the space needed during and after installation.
     * If a download was interrupted, the already downloaded files are subtracted from the space needed during installation.
     */
    public SizeProperties getSizeProperties(AppProperties appProperties, List<String> itemsAldownloaded, boolean installtedfromZip) {
        // Both sizes are fetched before the list is read, so they cost two server requests even
        // when neither package is queued.
        int sizeDb = HBFunctions.getFileSizeFromURL(appProperties.getWebfilesURI() + appProperties.getsDatabasezip());
        int sizeImagePack = HBFunctions.getFileSizeFromURL(appProperties.getWebfilesURI() + appProperties.getImagePack());
        // These three are reset so that a repeated call on the same instance does not add to the
        // previous totals.
        downloadSize = 0;
        spaceNeededDuringInstallation = 0;
        spaceNeededAfterInstallation = 0;

        // Bytes are divided by 1024 twice to get MB, and the int cast drops any fraction; for
        // example 157286400 bytes gives 150.
        sizeDatabaseInMb = (int) HBFunctions.Round((float) ((float) sizeDb / 1024 / 1024), 1);
        sizeImagePackInMb = (int) HBFunctions.Round((float) ((float) sizeImagePack / 1024 / 1024), 1);

        DownloadStateManager downloadStateManager = new DownloadStateManager(appProperties.getHistoryBrowserPath());
        boolean isinterrupted = downloadStateManager.isWasinterrupted();


        for (int i = 0; i < itemsAldownloaded.size(); i++) {
            String zip = itemsAldownloaded.get(i);
            // Entries may carry extra data after a semicolon; only the part before it is used for
            // matching and lookups.
            if (zip.contains(";")) zip = zip.substring(0, zip.indexOf(";"));
            if (zip.startsWith("history") && zip.contains("zip") && !zip.startsWith("update")) {
                downloadSize += sizeDatabaseInMb;
                // Worked example with a 100 MB database: extracting from an existing zip needs 100
                // during installation, otherwise 100*3+100 = 400; after installation always adds
                // 300.
                if (installtedfromZip)
                    spaceNeededDuringInstallation += sizeDatabaseInMb;
                else
                    spaceNeededDuringInstallation += sizeDatabaseInMb * 3 + sizeDatabaseInMb;
                // This adds to the after-installation total.
                spaceNeededAfterInstallation += sizeDatabaseInMb * 2 + sizeDatabaseInMb;

                // Only archives listed by the state manager as in progress are reduced; the
                // partial file's MB value is subtracted, and the compound assignment truncates the
                // float.
                if (isinterrupted && downloadStateManager.getAldownloading().contains(zip)) {
                    File f = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
                    if (f.exists()) {
                        float currentdownloadsize = HBFunctions.Round((float) ((float) f.length() / 1024 / 1024), 1);
                        spaceNeededDuringInstallation -= currentdownloadsize;
                    }
                }
            }


            if (zip.startsWith("images") && zip.contains("zip") && !zip.startsWith("update")) {
                downloadSize += sizeImagePackInMb;
                // A zero total here means no database entry came earlier in the list, so the
                // result depends on list order: the image pack alone needs twice its size during
                // installation and once after.
                if (spaceNeededDuringInstallation == 0) {
                    spaceNeededDuringInstallation = sizeImagePackInMb * 2;
                    spaceNeededAfterInstallation = sizeImagePackInMb;
                } else {
                    spaceNeededAfterInstallation += sizeImagePackInMb;
                    if (installtedfromZip)
                        spaceNeededDuringInstallation += sizeImagePackInMb;
                    else
                        spaceNeededDuringInstallation += -sizeDatabaseInMb + sizeImagePackInMb * 2;
                }

                if (isinterrupted && downloadStateManager.getAldownloading().contains(zip)) {
                    File f = new File(appProperties.getImagesPath() + appProperties.getImagePack());
                    if (f.exists()) {
                        float currentdownloadsize = HBFunctions.Round((float) ((float) f.length() / 1024 / 1024), 1);
                        spaceNeededDuringInstallation -= currentdownloadsize;
                    }
                }
            }


            if (zip.startsWith("update")) {
                // Each update archive's size is fetched from the server under its own name.
                float updatesize = (float) HBFunctions.getFileSizeFromURL(appProperties.getWebfilesURI() + zip);
                float updatesizeInMb = HBFunctions.Round((float) ((double) updatesize / 1024 / 1024), 1);
                downloadSize += updatesizeInMb;

                // Multipliers by name: image updates need 2x during and 1x after, maps 5x and 4x,
                // anything else 4x and 3x; a 10 MB maps update adds 50 and 40.
                if (zip.contains("image")) {
                    spaceNeededDuringInstallation += updatesizeInMb * 2;
                } else if (zip.contains("maps")) {
                    spaceNeededDuringInstallation += updatesizeInMb * 4 + updatesizeInMb;

                } else {
                    spaceNeededDuringInstallation += updatesizeInMb * 3 + updatesizeInMb;
                }

                if (zip.contains("image")) {
                    spaceNeededAfterInstallation += updatesizeInMb;
                } else if (zip.contains("maps")) {
                    spaceNeededAfterInstallation += updatesizeInMb * 4;
                } else
                    spaceNeededAfterInstallation += updatesizeInMb * 3;
            }

        }
        downloadSize = (int) HBFunctions.Round(downloadSize, 1);
        // Free space is taken here, so it is fresh on every call.
        freeSpace = (int) HBFunctions.Round(FileSystemService.getFreeSpaceonDevice(appProperties), 2);
        spaceNeededAfterInstallation = (int) HBFunctions.Round(spaceNeededAfterInstallation, 2);
        spaceNeededDuringInstallation = (int) HBFunctions.Round(spaceNeededDuringInstallation, 2);

        // Returning the same instance lets callers chain the call and read the fields directly.
        return this;
    }


}
