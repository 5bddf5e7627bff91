package ixmetec.chronicbrowser.helpers;

import android.content.Context;

public class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * Looks a string resource up by its name, e.g. "warten_en". An unknown name gives a
     * placeholder text that names it.
     */
    public static String getStringResourceByName(Context context, String name) {
        try {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            return context.getString(resId);
        } catch (Exception e) {
            return "String not found for'" + name + "'";
        }
    }
}
