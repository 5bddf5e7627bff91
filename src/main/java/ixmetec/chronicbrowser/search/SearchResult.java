/*
 * Holds one search hit: name, wiki id, date text, images, a location flag and a wiki result, all
 * set once in the constructor. The fields are package-private, so classes in this package can read
 * and change them directly, while other classes see them only through getters; wikiResult has no
 * getter.
 */
package ixmetec.chronicbrowser.search;

/**
 * Suchergebnis inkl. Datum in Text
 */
public class SearchResult {
    String name;
    String wikiid;
    String datum;
    String images;
    boolean validLocation;
    String wikiResult;

    public SearchResult(String name, String wikiid, String datum, String images, boolean validLocation, String wikiResult) {
        this.name = name;
        this.wikiid = wikiid;
        this.datum = datum;
        this.images = images;
        this.validLocation = validLocation;
        this.wikiResult = wikiResult;

    }

    public String getDatum() {
        return datum;
    }

    public String getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getWikiid() {
        return wikiid;
    }

    public boolean isValidLocation() {
        return validLocation;
    }


}
