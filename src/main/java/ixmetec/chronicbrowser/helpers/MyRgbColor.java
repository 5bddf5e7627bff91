package ixmetec.chronicbrowser.helpers;

/**
 * The red, green and blue parts (0..255) of a history group's colour.
 */
public class MyRgbColor {

    private int isr;
    private int isg;
    private int isb;

    public MyRgbColor(int r, int g, int b) {
        this.isr = r;
        this.isg = g;
        this.isb = b;
    }

    /**
     * The caller has already chosen the parts (a random light colour for a group without one).
     */
    public MyRgbColor invoke() {
        return this;
    }

    public int getIsr() {
        return isr;
    }

    public int getIsg() {
        return isg;
    }

    public int getIsb() {
        return isb;
    }
}
