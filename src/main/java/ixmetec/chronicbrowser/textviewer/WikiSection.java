/*
 * Holds one article section: its ids, heading level and number, raw wiki text, and the HTML once
 * it is formatted. The text fields start empty and the text setters turn null into "", so callers
 * can test isEmpty() without null checks.
 */
package ixmetec.chronicbrowser.textviewer;

/**
 * One section of an article: its wiki text as stored or fetched, and the HTML made from it once
 * it has been formatted for a viewer.
 */
public class WikiSection {
    private String wikiId = "";
    private String wikitext = "";
    private String title = "";
    private String sectionName = "";
    /**
     * WikiTextForOnlineService keeps only level-2 sections from a page; the introduction it builds
     * has level 0.
     */
    private int level;
    /**
     * The number passed when fetching this section's text; the introduction is section 0.
     */
    private int sectionNumber;
    /**
     * Empty means not yet formatted: WikiTextFunctions.getHtmlForChronology returns this when it
     * is non-empty, else converts wikitext again on each call.
     */
    private String formattedText = "";

    public WikiSection() {
    }

    /**
     * Only wikitext and sectionName are defaulted from null; wikiId and title are stored as given
     * and may be null.
     */
    public WikiSection(String wikiId, String wikitext, String title, String sectionName, int level, int sectionNumber) {
        this.wikiId = wikiId;
        this.wikitext = wikitext == null ? "" : wikitext;
        this.title = title;
        this.sectionName = sectionName == null ? "" : sectionName;
        this.level = level;
        this.sectionNumber = sectionNumber;
    }

    public String getsWikiid() {
        return wikiId;
    }

    public void setsWikiid(String wikiId) {
        this.wikiId = wikiId;
    }

    public String getWikitext() {
        return wikitext;
    }

    public void setWikitext(String wikitext) {
        this.wikitext = wikitext == null ? "" : wikitext;
    }

    public String getTitle() {
        return title;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName == null ? "" : sectionName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText == null ? "" : formattedText;
    }
}
