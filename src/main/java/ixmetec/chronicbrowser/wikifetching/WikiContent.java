/*
 * Mutable holder for a page's wiki text plus section metadata: section text, section number,
 * anchor, wiki id, a level and a flag. Besides the setters, the non-private fields can be written
 * directly by code in the same package. The second constructor copies the section name and level
 * from a textviewer WikiSection.
 */
package ixmetec.chronicbrowser.wikifetching;

import ixmetec.chronicbrowser.textviewer.WikiSection;

/**
 * Representation of wiki content structure and it's id.
 */
public class WikiContent {
    /**
     * Contains the text of the wikipedia page.
     */
    public String wikiText;
    /**
     * Section number; the section constructor fills it from the section's level, not iLevel.
     */
    int iSektion = 0;
    String sectionText = "";
    String anchor = "";
    String wikiId = "";


    /**
     * Stays 0 unless setiLevel is called, even when built from a section.
     */
    int iLevel = 0;
    private boolean bBlatt = false;

    public WikiContent() {
        wikiText = "";
    }

    /**
     * wikiSection must be non-null; anchor and wikiId keep their empty defaults.
     */
    public WikiContent(String wikiText, WikiSection wikiSection) {
        this.wikiText = wikiText;
        sectionText = wikiSection.getSectionName();
        iSektion = wikiSection.getLevel();
    }

    public String getAnchor() {
        return anchor;
    }

    public String getSectionText() {
        return sectionText;
    }

    public String getWikiId() {
        return wikiId;
    }

    public String getWikiText() {
        return wikiText;
    }

    public int getiLevel() {
        return iLevel;
    }

    public int getiSektion() {
        return iSektion;
    }

    public boolean isbBlatt() {
        return bBlatt;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setSectionText(String sectionText) {
        this.sectionText = sectionText;
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public void setWikiText(String wikiText) {
        this.wikiText = wikiText;
    }

    public void setbBlatt(boolean bBlatt) {
        this.bBlatt = bBlatt;
    }

    public void setiLevel(int iLevel) {
        this.iLevel = iLevel;
    }

    public void setiSektion(int iSektion) {
        this.iSektion = iSektion;
    }
}
