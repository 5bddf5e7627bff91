package ixmetec.chronicbrowser.helpers;

import android.content.Context;

public class ScreenHelper {

    /**
     * Screens whose shorter side is below this many dp (phones) are used in portrait only.
     */
    private static final int MIN_WIDTH_DP_FOR_LANDSCAPE = 600;

    private ScreenHelper() {
    }

    public static boolean portraitOnly(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < MIN_WIDTH_DP_FOR_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
