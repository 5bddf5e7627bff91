package ixmetec.chronicbrowser.textviewer;

/**
 * Which wiki tag format a stored text uses: the old one, whose sections below level 2 are merged,
 * or the new one.
 */
public enum WikiTextVersionType {
    OLD_WIKITAGS,
    NEW_WIKITAGS
}
