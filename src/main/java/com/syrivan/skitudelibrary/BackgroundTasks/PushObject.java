/*
 * Holds one push message as plain get/set pairs. Every field starts as an empty string, so a
 * getter returns "" rather than null until its setter is called. A setter stores whatever it is
 * given, null included. Each value is kept as text, the id too.
 */
package com.syrivan.skitudelibrary.BackgroundTasks;

/**
 * A push message from the server: its type (challenge, promo or other), texts, link and id.
 */
public class PushObject {

    private String type = "";
    private String title = "";
    private String message = "";
    private String url = "";
    private String idPush = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdPush() {
        return idPush;
    }

    public void setIdPush(String idPush) {
        this.idPush = idPush;
    }
}
