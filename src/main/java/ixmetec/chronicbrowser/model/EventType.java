package ixmetec.chronicbrowser.model;

/**
 * A real dated event, or an overview entry.
 */
public enum EventType {
    REALEVENT,
    OVERVIEW
}
