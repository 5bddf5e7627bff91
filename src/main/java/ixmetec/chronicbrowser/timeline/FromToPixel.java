/*
 * Holds an immutable pixel span, used as a visible window or an entity's extent; drawers subtract
 * getFrom from absolute timeline x to get screen x.
 */
package ixmetec.chronicbrowser.timeline;

/**
 * A range of absolute timeline pixels, both ends included.
 */
public class FromToPixel {
    private final int from;
    private final int to;

    public FromToPixel(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public boolean overlaps(FromToPixel other) {
        // The ends are inclusive, so 0..10 and 10..20 overlap, sharing pixel 10.
        return from <= other.to && other.from <= to;
    }

    @Override
    public String toString() {
        return "FromToPixel{" + from + ".." + to + "}";
    }
}
