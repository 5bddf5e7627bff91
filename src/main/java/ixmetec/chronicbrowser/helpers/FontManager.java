package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fonts of the texts, from the app's assets under fonts/. A font name that is not known gives
 * the first font; a font file that cannot be read gives the system font of the same kind.
 */
public class FontManager {

    public static final String SERIF = "serif";
    public static final String SANS = "sans";
    private static final String FONT_FOLDER = "fonts/";
    private static final Map<String, String> FONT_FILES = new LinkedHashMap<>();

    static {
        FONT_FILES.put(SERIF, "DejaVuSerif.ttf");
        FONT_FILES.put(SANS, "DejaVuSans.ttf");
    }

    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Context context) {
        this.context = context;
    }

    public String[] getFontNames() {
        return FONT_FILES.keySet().toArray(new String[0]);
    }

    private String getKnownName(String fontName) {
        return FONT_FILES.containsKey(fontName) ? fontName : SERIF;
    }

    /**
     * The file name of the font in the assets' fonts folder, as the text viewer's HTML names it.
     */
    public String getFilename(String fontName) {
        return FONT_FILES.get(getKnownName(fontName));
    }

    public Typeface getTypeface(String fontName) {
        String name = getKnownName(fontName);
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + FONT_FILES.get(name));
            } catch (RuntimeException e) {
                typeface = SANS.equals(name) ? Typeface.SANS_SERIF : Typeface.SERIF;
            }
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    /**
     * The font of the country names on the map: the bold serif font.
     */
    public Typeface getCountryFont() {
        return Typeface.create(getTypeface(SERIF), Typeface.BOLD);
    }
}
