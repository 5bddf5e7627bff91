package ixmetec.chronicbrowser.summaryeventsfetcher;

/**
 * Declaration order fixes ordinal(); keep it if ordinals are stored.
 */
public enum WikiFetchType {
    FORCE_USING_CACHE_IF_AVAILABLE,
    FORCE_FETCHING_FROM_WIKI,
    /**
     * Fetch only when no data is available.
     */
    FETCH_ONLY_WHEN_MISSING_AND_NEW_YEARS}
