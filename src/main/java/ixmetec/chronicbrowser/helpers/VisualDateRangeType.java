package ixmetec.chronicbrowser.helpers;

/**
 * The kinds of visual date ranges in a timeline layout: an event's image, and a phase's bar with
 * its title.
 */
public enum VisualDateRangeType {
    EVENTNORMAL,
    PHASENORMAL
}
