package ixmetec.chronicbrowser.options;

/**
 * A text size choice of the option dialogs; the factor scales the default text size.
 */
public enum TextSizeType {
    SMALL(0.8f),
    NORMAL(1f),
    LARGE(1.25f);

    private final float sizeFactor;

    TextSizeType(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }
}
