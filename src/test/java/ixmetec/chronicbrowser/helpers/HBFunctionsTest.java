/*
 * Starts a local HttpServer on a free port. It sends a Content-Length of 3145728 with status 200
 * for one path, and a length of 0 with 404 for any other. getFileSizeFromURL must return that
 * length, and 0 when nothing answers. The same class's Round, isNumeric and removeUglyChars are
 * checked on sample values.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** Download sizes, date parts and image names as the download dialog, dates and images use them. */
@RunWith(RobolectricTestRunner.class)
public class HBFunctionsTest {

    @Test
    public void downloadSizeIsTheContentLengthOfTheServerOrZero() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL reads the chosen port back
        // from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/historydb_en.zip");
            exchange.getResponseHeaders().add("Content-Length", known ? "3145728" : "0");
            // A length of -1 sends no body, so the size can come only from the header.
            exchange.sendResponseHeaders(known ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals(3145728, HBFunctions.getFileSizeFromURL(base + "historydb_en.zip"));
            assertEquals(0, HBFunctions.getFileSizeFromURL(base + "missing.zip"));
        } finally {
            server.stop(0);
        }
        // This assumes nothing listens on port 1, so the failed connection must also give 0 and
        // not an exception.
        assertEquals(0, HBFunctions.getFileSizeFromURL("http://127.0.0.1:1/none.zip"));
    }

    @Test
    public void roundingAndNumbers() {
        // 2.25 rounded to one place gives 2.3, so a half rounds up here.
        assertEquals(2.3f, HBFunctions.Round(2.25f, 1), 0.0001f);
        assertEquals(1.23f, HBFunctions.Round(1.2345f, 2), 0.0001f);
        assertTrue(HBFunctions.isNumeric("-44"));
        // Only whole numbers with an optional minus sign count; a decimal point, letters and the
        // empty string all fail.
        assertFalse(HBFunctions.isNumeric("1.5"));
        assertFalse(HBFunctions.isNumeric("Mai"));
        assertFalse(HBFunctions.isNumeric(""));
    }

    @Test
    public void uglyCharsAreDroppedFromImageNames() {
        // ř and á lose their accents, the parentheses are dropped, and spaces and the dot stay.
        assertEquals("Dvorak 1841.jpa", HBFunctions.removeUglyChars("Dvořák (1841).jpa"));
        assertEquals("the iron bridge.jpa", HBFunctions.removeUglyChars("the iron bridge.jpa"));
    }
}
