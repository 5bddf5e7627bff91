package ixmetec.chronicbrowser.timeline.density;

/**
 * How densely the timeline packs time: the factor scales the pixels per year of every zoom
 * marker. LOW spreads the history out, HIGH compresses it.
 */
public enum TIMELINEDENSITY {
    LOW(2f),
    NORMAL(1f),
    HIGH(0.5f);

    private final float factor;

    TIMELINEDENSITY(float factor) {
        this.factor = factor;
    }

    public float getFactor() {
        return factor;
    }
}
