/*
 * Tests UpdateCheckerService.checkforUpdates against a versions list served over HTTP by a
 * ContentServer that runs on a temporary directory of generated sample content. Each setUp starts
 * a new server with port 0, puts its base URL in a system property and resets AppProperties to the
 * MAP type in English. tearDown writes the served versions file back from the bytes read in setUp,
 * so a test that edits it does not affect the next one. Each result is checked as a list of
 * operation strings of the form name;1;c plus a minimal app version.
 */
package ixmetec.chronicbrowser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.stubs.ContentServer;
import ixmetec.chronicbrowser.stubs.SampleContent;
import ixmetec.chronicbrowser.version.AppType;

/**
 * The versions list that the content server stand-in serves, compared with the local copy.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerServiceTest {

    /**
     * Static, so only the first setUp generates the sample content and later tests reuse the same
     * directory; this is why tearDown has to restore the served file.
     */
    private static File content;
    private ContentServer server;
    private AppProperties appprop;
    private File served;
    /**
     * The served versions list as setUp found it. tearDown writes it back, and installServedList
     * copies it in as the local list.
     */
    private byte[] original;

    @Before
    public void setUp() throws IOException {
        if (content == null) {
            content = Files.createTempDirectory("content").toFile();
            SampleContent.generate(content);
        }
        // The "en/" folder matches the "en" language that resetProperties is given below.
        served = new File(content, "en/" + SampleContent.VERSIONS_FILE);
        original = Files.readAllBytes(served.toPath());
        server = ContentServer.start(content, 0);
        // Points the update check at this test's server. It is cleared in tearDown, after the
        // server has stopped.
        System.setProperty(AppProperties.WEBFILES_URL_PROPERTY, server.getBaseUrl());
        appprop = AppProperties.getInstance();
        appprop.resetProperties(AppType.MAP, "en");
        // Creates the local history browser folder so that installServedList can write the local
        // versions file into it.
        new File(appprop.getHistoryBrowserPath()).mkdirs();
    }

    @After
    public void tearDown() throws IOException {
        Files.write(served.toPath(), original);
        server.stop();
        System.clearProperty(AppProperties.WEBFILES_URL_PROPERTY);
    }

    /**
     * Makes the local list identical to the served one, so the check reports nothing until the
     * server's list changes.
     */
    private void installServedList() throws IOException {
        Files.write(new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).toPath(), original);
    }

    @Test
    public void withoutLocalListEveryServedEntryIsQueued() {
        // With no local versions file, every served entry is queued, and the versions list itself
        // comes last.
        UpdateResult result = new UpdateCheckerService().checkforUpdates(1, false, appprop);

        assertEquals(Arrays.asList(SampleContent.DATABASE_ZIP + ";1;c", SampleContent.IMAGE_PACK + ";1;c", "versions.txt;1;c"),
                result.getOperations());
        assertEquals(1, result.getMinimalAppVersion());
    }

    @Test
    public void publishedUpdateIsQueuedOnlyWhenTheDatabaseIsWriteable() throws IOException {
        // Local and served lists are equal, so the first check queues nothing even with the second
        // argument true.
        installServedList();
        assertTrue(new UpdateCheckerService().checkforUpdates(1, true, appprop).getOperations().isEmpty());

        SampleContent.publishUpdate(content);

        // After publishUpdate, only the update zip and the versions list are queued, and only when
        // the second argument is true.
        assertEquals(Arrays.asList(SampleContent.UPDATE_ZIP + ";1;c", "versions.txt;1;c"),
                new UpdateCheckerService().checkforUpdates(1, true, appprop).getOperations());
        assertTrue(new UpdateCheckerService().checkforUpdates(1, false, appprop).getOperations().isEmpty());
    }

    @Test
    public void tooOldAppGetsOnlyTheMinimalVersion() throws IOException {
        // the last minimalversion line counts
        Files.write(served.toPath(), (new String(original, StandardCharsets.UTF_8) + "minimalversion:7\n").getBytes(StandardCharsets.UTF_8));

        // The app version 6 is below the served minimum of 7, so the result reports 7 and queues
        // no operations.
        UpdateResult result = new UpdateCheckerService().checkforUpdates(6, true, appprop);

        assertEquals(7, result.getMinimalAppVersion());
        assertTrue(result.getOperations().isEmpty());
    }
}
