package ixmetec.chronicbrowser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ixmetec.chronicbrowser.stubs.SampleContent;
import ixmetec.chronicbrowser.version.AppType;

/**
 * The sample content as a finished download leaves it: database, images and versions file in the
 * app's content folder. Tests that start behind the first download use it.
 */
class InstalledContent {

    private static File content;

    /** The content server's folder; written once, inside a test, as it needs Android's SQLite. */
    static File sampleContent() throws IOException {
        if (content == null) {
            content = Files.createTempDirectory("content").toFile();
            SampleContent.generate(content);
        }
        return content;
    }

    static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Sets the app type and English, and puts the English sample content in place. */
    static AppProperties install(AppType appType) throws IOException {
        File english = new File(sampleContent(), "en");
        AppProperties appprop = AppProperties.getInstance();
        appprop.resetProperties(appType, "en");
        unzip(new File(english, SampleContent.DATABASE_ZIP), new File(appprop.getDatabasePath()));
        unzip(new File(english, SampleContent.IMAGE_PACK), new File(appprop.getImagesPath()));
        Files.copy(new File(english, SampleContent.VERSIONS_FILE).toPath(),
                new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return appprop;
    }
}
