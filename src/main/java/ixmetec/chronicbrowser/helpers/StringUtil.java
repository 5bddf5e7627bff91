package ixmetec.chronicbrowser.helpers;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Cuts the text to at most maxLength characters. null stays null.
     */
    public static String limit(String text, int maxLength) {
        if (text == null || text.length() <= maxLength)
            return text;
        return text.substring(0, maxLength);
    }
}
