/*
 * Plain holder for one webcam entry's text fields, read and written through getters and setters.
 */
package com.syrivan.skitudelibrary.Webcams;

/**
 * A webcam, video or photo of the resort: its name, link, image, update text and type.
 */
public class WebcamItem {

    /**
     * Every field starts as an empty string, so an unset field reads as "" and not as null.
     * Setters store whatever they are given, null included.
     */
    private String name = "";
    private String url = "";
    private String image_url = "";
    private String updated = "";
    private String type = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
