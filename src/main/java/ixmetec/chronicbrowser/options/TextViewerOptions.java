package ixmetec.chronicbrowser.options;

/**
 * How the text viewer, the quick text and the chronology show texts: font, colours and size.
 */
public class TextViewerOptions {

    private String fontName = "serif";
    private TextColorType textColorType = TextColorType.DAY;
    private TextSizeType textSize = TextSizeType.NORMAL;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public TextColorType getTextColorType() {
        return textColorType;
    }

    public void setTextColorType(TextColorType textColorType) {
        this.textColorType = textColorType;
    }

    public TextSizeType getTextSize() {
        return textSize;
    }

    public void setTextSize(TextSizeType textSize) {
        this.textSize = textSize;
    }
}
