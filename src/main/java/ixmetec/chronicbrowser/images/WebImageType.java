/*
 * Names the two web image folders that ImageFetcher appends to the web root.
 */
package ixmetec.chronicbrowser.images;

public enum WebImageType {
    NORMAL("historyimages"),
    SMALL("historyimages_small");

    String path;

    WebImageType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
