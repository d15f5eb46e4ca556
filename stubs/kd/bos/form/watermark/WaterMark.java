/* Stand-in for the platform's watermark settings bean. */
package kd.bos.form.watermark;

public class WaterMark {

    private String textType;
    private int level;
    private String objectId;
    private String picture;
    private String type;
    private boolean visible;
    private String text;
    private double globalAlpha;
    private String color;
    private int fontSize;
    private boolean addPreviewWatermark;
    private boolean addDownloadWatermark;
    private boolean addImageDownloadWatermark;
    private int density;

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getGlobalAlpha() {
        return globalAlpha;
    }

    public void setGlobalAlpha(double globalAlpha) {
        this.globalAlpha = globalAlpha;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isAddPreviewWatermark() {
        return addPreviewWatermark;
    }

    public void setAddPreviewWatermark(boolean addPreviewWatermark) {
        this.addPreviewWatermark = addPreviewWatermark;
    }

    public boolean isAddDownloadWatermark() {
        return addDownloadWatermark;
    }

    public void setAddDownloadWatermark(boolean addDownloadWatermark) {
        this.addDownloadWatermark = addDownloadWatermark;
    }

    public boolean isAddImageDownloadWatermark() {
        return addImageDownloadWatermark;
    }

    public void setAddImageDownloadWatermark(boolean addImageDownloadWatermark) {
        this.addImageDownloadWatermark = addImageDownloadWatermark;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }
}
