package ixmetec.chronicbrowser.worldmap;

import android.content.Context;
import android.util.TypedValue;

import ixmetec.chronicbrowser.R;

public class ScaleHelper {
    public static float SITE_TEXT_MAX_MULTIPLICATOR = 2;
    private static float SITE_TEXT_MAX_SCALE = 10;
    private static float SITE_TEXT_MIN_SCALE = 2.8f;

    /**
     * Overwrites the static bounds from dimen resources, which changes the result for every caller
     * of getNewScaledSiteFactor.
     */
    public ScaleHelper(Context context) {
        SITE_TEXT_MAX_MULTIPLICATOR = getFloat(context, R.dimen.site_text_max_multiplicator);
        SITE_TEXT_MIN_SCALE = getFloat(context, R.dimen.site_text_min_scale);
        SITE_TEXT_MAX_SCALE = getFloat(context, R.dimen.site_text_max_scale);
    }
    private float getFloat(Context context, int resid) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(resid, outValue, true);
        return outValue.getFloat();
    }
    /**
     * Gives 1 up to the minimum scale and SITE_TEXT_MAX_MULTIPLICATOR from the maximum on. Between
     * the bounds it rises linearly from 1 toward SITE_TEXT_MAX_MULTIPLICATOR. With bounds 2.8 and 10
     * and multiplicator 2, scale 6.4 gives 1.5.
     */
    public static float getNewScaledSiteFactor(float scale) {
        if (scale <= SITE_TEXT_MIN_SCALE) return 1;
        if (scale >= SITE_TEXT_MAX_SCALE) return SITE_TEXT_MAX_MULTIPLICATOR;
        float x = (scale - SITE_TEXT_MIN_SCALE) / (SITE_TEXT_MAX_SCALE - SITE_TEXT_MIN_SCALE);
        return 1 + x * (SITE_TEXT_MAX_MULTIPLICATOR - 1);
    }

}
