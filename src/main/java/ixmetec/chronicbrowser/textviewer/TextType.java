package ixmetec.chronicbrowser.textviewer;

/**
 * The kind of text a WikiText holds, which decides where WikiTextLoader takes it from.
 */
public enum TextType {
    EVENTTEXT, PHASETEXT, SUMMARY, SUMMARYEVENT, MAPTHEME, WIKIPEDIAONLINETEXT, UNKNOWN
}
