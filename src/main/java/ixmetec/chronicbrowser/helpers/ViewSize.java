package ixmetec.chronicbrowser.helpers;

/**
 * The pixel size of a view. One instance is shared by a view and its drawers and is updated in
 * place when the view's size changes.
 */
public class ViewSize {

    private int width;
    private int height;

    public ViewSize(int width, int height) {
        set(width, height);
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getHalfWidth() {
        return width / 2f;
    }

    public float getHalfHeight() {
        return height / 2f;
    }
}
