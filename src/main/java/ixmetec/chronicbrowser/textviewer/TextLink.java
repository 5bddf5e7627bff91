/*
 * Immutable value: the six values are set once by the constructor and only read through getters.
 */
package ixmetec.chronicbrowser.textviewer;

/**
 * A [[value|display]] link found in a text: where it starts ("[[") and ends ("]]"), and whether
 * the app has an article (and an image) for its target.
 */
public class TextLink {
    private final String linkAnzeige;
    private final String linkValue;
    private final int auschnittanfang;
    private final int ausschnittende;
    /**
     * Decided by whoever builds the link; this class only carries the answer.
     */
    private final boolean bChronicaArticelvorhanden;
    private final String imageWikiId;

    /**
     * The start and end positions are stored as given; nothing here checks them against each other
     * or against a text.
     */
    public TextLink(String linkAnzeige, String linkValue, int auschnittanfang, int ausschnittende,
                    boolean bChronicaArticelvorhanden, String imageWikiId) {
        this.linkAnzeige = linkAnzeige;
        this.linkValue = linkValue;
        this.auschnittanfang = auschnittanfang;
        this.ausschnittende = ausschnittende;
        this.bChronicaArticelvorhanden = bChronicaArticelvorhanden;
        this.imageWikiId = imageWikiId;
    }

    public String getLinkAnzeige() {
        return linkAnzeige;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public int getAuschnittanfang() {
        return auschnittanfang;
    }

    public int getAusschnittende() {
        return ausschnittende;
    }

    public boolean isbChronicaArticelvorhanden() {
        return bChronicaArticelvorhanden;
    }

    public String getImageWikiId() {
        return imageWikiId;
    }
}
