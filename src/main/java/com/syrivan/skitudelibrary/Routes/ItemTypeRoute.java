package com.syrivan.skitudelibrary.Routes;

/**
 * A track type (activity): its id, name, group letter (P, H, E or O) and value layout, with its
 * translated name and icon.
 */
public class ItemTypeRoute {

    private String id;
    private String type;
    private String type_letter;
    private String layout;
    private String translatedName = "";
    private int resourceId;

    public ItemTypeRoute(String id, String type, String type_letter, String layout) {
        this.id = id;
        this.type = type;
        this.type_letter = type_letter;
        this.layout = layout;
    }

    public String getType() {
        return type;
    }

    public String getType_letter() {
        return type_letter;
    }

    public String getLayout() {
        return layout;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
