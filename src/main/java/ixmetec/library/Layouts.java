/*
 * Measures the display on each getInstance call and keeps density, pixels per centimetre, screen
 * width and diagonal in static fields; the other sizes are fractions of a centimetre scaled from
 * them. The constructor writes those statics as a side effect, so each new instance overwrites
 * them for every caller. Until the first getInstance call, the static getters return zero and
 * getInstance() returns null. Instance fields hold the values that options can change later.
 */
package ixmetec.library;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen metrics and the sizes derived from them, measured once from the activity's display.
 * Sizes are in pixels unless the name says otherwise.
 */
public class Layouts {

    private static final float CM_PER_INCH = 2.54f;

    private static Layouts instance;

    private static float fDensityDpi;
    private static int pixelPerCm;
    private static double screenInches;
    private static MobileSize mobileSize;
    private static int iScreenWidth;
    private static float fJahresZahlTextGroesse;

    private final float phaseHeight;
    private final Typeface tfww2;
    private float textScalePhase = 0.33f;
    private float yearMargins;
    private boolean bnightreadingmode;

    private Layouts(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        fDensityDpi = metrics.densityDpi;
        // Rounds to the nearest pixel: 480 dpi gives 480 / 2.54 = 188.98, and adding 0.5 before
        // truncating gives 189.
        pixelPerCm = (int) (fDensityDpi / CM_PER_INCH + 0.5f);
        iScreenWidth = metrics.widthPixels;
        double widthInches = metrics.widthPixels / (double) fDensityDpi;
        double heightInches = metrics.heightPixels / (double) fDensityDpi;
        // The diagonal comes from Pythagoras: 1080 by 1920 pixels at 480 dpi is 2.25 by 4 inches,
        // so about 4.59 inches, which MobileSize puts in INCH_5_SMALLER.
        screenInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        mobileSize = MobileSize.fromScreenInches(screenInches);
        fJahresZahlTextGroesse = pixelPerCm * 0.3f;
        yearMargins = pixelPerCm * 0.6f;
        phaseHeight = pixelPerCm * 0.5f;
        tfww2 = Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    /**
     * Measures the display; the app calls it once the language is set.
     */
    public static Layouts getInstance(Activity activity, Display display, Resources resources,
                                      String packageName, String language) {
        // Each call builds and stores a new instance, remeasures the display and resets the
        // instance values set by options to their defaults.
        instance = new Layouts(display);
        return instance;
    }

    public static Layouts getInstance() {
        return instance;
    }

    public static float getfDensityDpi() {
        return fDensityDpi;
    }

    public static int getPixelPerCm() {
        return pixelPerCm;
    }

    public static double getScreenInches() {
        return screenInches;
    }

    public static MobileSize getMobileSize() {
        return mobileSize;
    }

    public static int getiScreenWidth() {
        return iScreenWidth;
    }

    public static float getArrowleninPixel() {
        return pixelPerCm * 0.3f;
    }

    public static float getEventSizeSelected() {
        return pixelPerCm * 1.2f;
    }

    public static int getYearLabelColor() {
        return Color.rgb(40, 40, 40);
    }

    public static float getfJahresZahlTextGroesse() {
        return fJahresZahlTextGroesse;
    }

    /**
     * This instance setter writes the shared static, so every caller sees the new size through the
     * static getter.
     */
    public void setfJahresZahlTextGroesse(float fJahresZahlTextGroesse) {
        Layouts.fJahresZahlTextGroesse = fJahresZahlTextGroesse;
    }

    public float getPhaseHeight() {
        return phaseHeight;
    }

    /**
     * The title size of a phase: the text scale (set from the timeline's text size option)
     * times the phase height.
     */
    public float getPhaseTextSize() {
        // With 189 pixels per centimetre, the phase height is 94.5, and the default scale of 0.33
        // gives a text size of about 31.2.
        return phaseHeight * textScalePhase;
    }

    public void setTextScalePhase(float textScalePhase) {
        this.textScalePhase = textScalePhase;
    }

    public Typeface getTfww2() {
        return tfww2;
    }

    public int getTimeLineButtonsSizeinPixel() {
        return (int) (pixelPerCm * 0.8f);
    }

    /**
     * The number of years the timeline's year bar spans.
     */
    public float getTimelineYearRange() {
        return 10f;
    }

    public float getYearMargins() {
        return yearMargins;
    }

    public void setYearMargins(float yearMargins) {
        this.yearMargins = yearMargins;
    }

    public boolean isBnightreadingmode() {
        return bnightreadingmode;
    }

    public void setBnightreadingmode(boolean bnightreadingmode) {
        this.bnightreadingmode = bnightreadingmode;
    }
}
