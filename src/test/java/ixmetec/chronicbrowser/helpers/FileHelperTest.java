/*
 * Checks, inside a temporary folder, that checkMediaFIles writes a .nomedia file into an image
 * folder and into its subfolder, and creates nothing when the folder is missing. deleteDirectory
 * must remove a tree that holds files and still return true when the folder is already gone.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** The image folders get .nomedia markers once the content is loaded, and wiping removes them whole. */
public class FileHelperTest {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyImageFolderGetsANomediaFile() throws Exception {
        File images = folder.newFolder("images");
        File sub = new File(images, "an");
        assertTrue(sub.mkdir());
        FileHelper.checkMediaFIles(images);
        assertTrue(new File(images, ".nomedia").isFile());
        assertTrue(new File(sub, ".nomedia").isFile());

        File missing = new File(folder.getRoot(), "none");
        // A folder that does not exist is left absent and is not created.
        FileHelper.checkMediaFIles(missing);
        assertFalse(missing.exists());
    }

    @Test
    public void wipingDeletesTheWholeFolderTree() throws Exception {
        File images = folder.newFolder("images");
        File sub = new File(images, "ba");
        assertTrue(sub.mkdir());
        assertTrue(new File(sub, "battle.jpa").createNewFile());
        assertTrue(new File(images, "na.jpa").createNewFile());
        assertTrue(FileSystemService.deleteDirectory(images));
        assertFalse(images.exists());
        // A second delete of the removed folder also returns true.
        assertTrue(FileSystemService.deleteDirectory(images));
    }
}
