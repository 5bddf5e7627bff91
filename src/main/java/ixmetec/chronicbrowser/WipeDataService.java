/*
 * Deletes the app's downloaded data: the version file, the image folder and the database folder.
 * It then marks the source type as undefined so the data counts as absent.
 */
package ixmetec.chronicbrowser;

import java.io.File;

import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.helpers.FileSystemService;

public class WipeDataService {

    public static void wipeData(AppProperties properties) {

        DatabaseService databaseService = ChronicaApplication.getInstance().getDatabaseService();
        // The database is disconnected first, so the connection is closed before its folder is
        // deleted.
        if (databaseService != null) {
            databaseService.disconnect();
        }

        File fVersion = new File(properties.getHistoryBrowserPath() + properties.getVersionenFile());
        // The boolean that delete returns is ignored, so a missing file does not stop the wipe.
        fVersion.delete();
        File imageFolder = new File(properties.getImagesPath());
        FileSystemService.deleteDirectory(imageFolder);
        File databaseFolder = new File(properties.getDatabasePath());
        FileSystemService.deleteDirectory(databaseFolder);
        // Written through the singleton, not the properties argument.
        AppProperties.getInstance().setSourceType(SourceType.UNDEFINED);
    }
}
