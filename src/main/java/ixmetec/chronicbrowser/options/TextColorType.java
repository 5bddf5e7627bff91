package ixmetec.chronicbrowser.options;

/**
 * The colour scheme of the text viewer and the chronology: dark text on light ground, or light
 * text on dark ground for reading at night.
 */
public enum TextColorType {
    DAY,
    NIGHT
}
