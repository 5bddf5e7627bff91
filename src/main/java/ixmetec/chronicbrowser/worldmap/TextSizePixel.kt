/*
 * Pixel width and height of a site label's measured text; only width can change.
 */
package ixmetec.chronicbrowser.worldmap

class TextSizePixel(var width: Float, val height: Float) {
    override fun toString(): String {
        return "TextSizePixel{" +
                "width=" + width +
                ", height=" + height +
                '}'
    }
}
