/*
 * Mutable holder for one wiki text together with a level, a compressed flag and a section name;
 * the constructor takes all four, and each has a getter and a setter.
 */
package ixmetec.chronicbrowser.database;

public class WikiTextRecord {

    private String wikitext;
    private int level;
    /**
     * Only stores the flag; nothing in this class compresses or decompresses wikitext.
     */
    private boolean compressed;
    private String section;

    public WikiTextRecord(String wiktext, int level, boolean compressed, String section) {
        this.wikitext = wiktext;
        this.level = level;
        this.compressed = compressed;
        this.section = section;
    }

    public int getLevel() {
        return level;
    }

    public String getSection() {
        return section;
    }

    public String getWikitext() {
        return wikitext;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setWikitext(String wikitext) {
        this.wikitext = wikitext;
    }
}
