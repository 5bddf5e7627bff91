package ixmetec.chronicbrowser.textviewer;

import android.content.Context;
import android.graphics.Color;

import ixmetec.chronicbrowser.options.TextColorType;

/**
 * The colours of the texts for the chosen colour scheme: dark on light by day, light on dark at
 * night.
 */
public final class TextViewerHelper {

    private TextViewerHelper() {
    }

    public static int getTextColor(Context context, TextColorType textColorType) {
        return textColorType == TextColorType.NIGHT ? Color.rgb(0xDD, 0xDD, 0xDD) : Color.rgb(0x22, 0x22, 0x22);
    }

    public static int getBackgroundColor(Context context, TextColorType textColorType) {
        return textColorType == TextColorType.NIGHT ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE;
    }

    /** The colour as CSS wants it, e.g. "#FF8000". */
    public static String getHexTextColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static String getHexTextColor(Context context, TextColorType textColorType) {
        return getHexTextColor(getTextColor(context, textColorType));
    }
}
