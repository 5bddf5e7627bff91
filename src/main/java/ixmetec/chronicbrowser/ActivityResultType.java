package ixmetec.chronicbrowser;

/**
 * Result codes the started activities return; the ordinal is the code. Ordinal 0 stays
 * RESULT_CANCELED, so no result is taken for a cancelled activity.
 */
public enum ActivityResultType {
    CANCELLED,
    SHOW_EVENT_ON_MAP,
    SHOW_EVENT_IN_TIMELINE
}
