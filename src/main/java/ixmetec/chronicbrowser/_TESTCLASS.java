/*
 * Holds one static non-ASCII string and returns it.
 */
package ixmetec.chronicbrowser;

public class _TESTCLASS {
    static String testString = "äöü";

    public static String getmyString() {
        return testString;
    }
}
