/*
 * Adds a readable and writable wiki URL to a history entity.
 */
package ixmetec.chronicbrowser.model;

public interface HistoryEntityWithWikiUrl extends HistoryEntity {
    String getWikiUrl();

    void setWikiUrl(String wikiUrl);
}
