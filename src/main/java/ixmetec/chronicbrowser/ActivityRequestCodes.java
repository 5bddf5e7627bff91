package ixmetec.chronicbrowser;

/**
 * Request codes of the activities MainActivity starts for a result; the ordinal is the code.
 */
public enum ActivityRequestCodes {
    SEARCH_ACTIVITY
}
