package ixmetec.chronicbrowser.images;

/**
 * Image name, group and category of one event or phase.
 */
public class ImageInfo {
    private String image = "";
    private String groupText = "";
    private String category = "";

    public ImageInfo() {
    }

    public ImageInfo(String image, String groupText, String category) {
        this.image = image;
        this.groupText = groupText;
        this.category = category;
    }
}
