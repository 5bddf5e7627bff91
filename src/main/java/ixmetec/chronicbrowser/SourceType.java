package ixmetec.chronicbrowser;

/**
 * Where the content is read from: the Wikipedia and web servers (ONLINE), the downloaded database
 * and image pack (OFFLINE), or not chosen yet (UNDEFINED).
 */
public enum SourceType {
    ONLINE,
    OFFLINE,
    UNDEFINED
}
