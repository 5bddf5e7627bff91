/*
 * Plain mutable bean describing one page section: anchor, level, table-of-contents level, section
 * number, a flag and a title. Defaults are empty strings, zeros and false, and setters store
 * values unchecked. It is a separate class from the textviewer WikiSection that WikiContent
 * consumes.
 */
package ixmetec.chronicbrowser.wikifetching;

public class Wikisection {
    private String sAnchor = "";
    private int level = 0;
    private int tocLevel = 0;
    private int sectionNumber = 0;
    private boolean bBlatt = false;
    /**
     * The capitalised field name is why setTitle can assign it without this.
     */
    private String Title = "";

    public Wikisection() {

    }

    public int getLevel() {
        return level;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getTitle() {
        return Title;
    }

    public int getTocLevel() {
        return tocLevel;
    }

    public String getsAnchor() {
        return sAnchor;
    }


    public boolean isbBlatt() {
        return bBlatt;
    }

    public void setLevel(int iLevel) {
        this.level = iLevel;
    }

    public void setSectionNumber(int sektionNumber) {
        this.sectionNumber = sektionNumber;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTocLevel(int tocLevel) {
        this.tocLevel = tocLevel;
    }

    public void setbBlatt(boolean bBlatt) {
        this.bBlatt = bBlatt;
    }

    public void setsAnchor(String sAnchor) {
        this.sAnchor = sAnchor;
    }
}
