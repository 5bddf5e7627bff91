package ixmetec.chronicbrowser.caching;

/**
 * The event and phase lists that LRUCacheManager keeps in its cache under the key IDAllArrayLists;
 * they are read there by a cast only.
 */
public class EventandPhaseLists {
}
