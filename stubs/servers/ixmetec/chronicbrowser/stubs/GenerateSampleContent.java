package ixmetec.chronicbrowser.stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Not a test: writes the sample content (it needs Android's SQLite, so it runs under Robolectric).
 * <pre>
 *   mvn -o test -Dtest=GenerateSampleContent [-Dcontent.dir=target/content] [-Dcontent.update=true]
 * </pre>
 * Its name does not match Surefire's default includes, so a plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateSampleContent {

    @Test
    public void generate() throws Exception {
        File root = new File(System.getProperty("content.dir", "target/content"));
        SampleContent.generate(root);
        if (Boolean.getBoolean("content.update"))
            SampleContent.publishUpdate(root);
        System.out.println("sample content written to " + root.getAbsolutePath());
    }
}
