/*
 * Lists the three search modes: SUBJECT, FIRSTTEXT and FULLTEXT.
 */
package ixmetec.chronicbrowser.search;

public enum SearchMode {
    SUBJECT,
    FIRSTTEXT,
    FULLTEXT
}
