/* Stand-in for the platform's thumbnail setting of a picture field: a tag and a scale. */
package kd.bos.entity;

public class ThumbnailsParameter {

    private final String thumbnailsTag;
    private final String scale;

    public ThumbnailsParameter(String thumbnailsTag, String scale) {
        this.thumbnailsTag = thumbnailsTag;
        this.scale = scale;
    }

    public String getThumbnailsTag() {
        return thumbnailsTag;
    }

    public String getScale() {
        return scale;
    }
}
