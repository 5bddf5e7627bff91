/*
 * Sorts a screen diagonal in inches into three size classes.
 */
package ixmetec.library;

/**
 * Screen size class from the screen diagonal.
 */
public enum MobileSize {
    INCH_5_SMALLER,
    INCH_7_SMALLER,
    TABLET;

    public static MobileSize fromScreenInches(double screenInches) {
        // Bounds are inclusive: 5.5 gives INCH_5_SMALLER, 7.5 gives INCH_7_SMALLER and 7.6 gives
        // TABLET.
        if (screenInches <= 5.5) {
            return INCH_5_SMALLER;
        } else if (screenInches <= 7.5) {
            return INCH_7_SMALLER;
        }
        return TABLET;
    }
}
