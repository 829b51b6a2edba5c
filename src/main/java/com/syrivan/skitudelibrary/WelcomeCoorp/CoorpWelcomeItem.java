/*
 * Holds the four resource ids that one welcome slide needs. They are set only in the constructor
 * and read through getters.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

/**
 * One welcome slide: title, subtitle, background image and the layout that shows them.
 */
public class CoorpWelcomeItem {

    private int titleResId;
    private int mSubtitleResId;
    private int mImageResId;
    private int layoutResId;

    /**
     * The arguments are all ints in the order title, subtitle, image, layout, so passing them in
     * the wrong order still compiles.
     */
    public CoorpWelcomeItem(int titleResId, int subtitleResId, int imageResId, int layoutResId) {
        this.titleResId = titleResId;
        this.mSubtitleResId = subtitleResId;
        this.mImageResId = imageResId;
        this.layoutResId = layoutResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getmSubtitleResId() {
        return mSubtitleResId;
    }

    public int getmImageResId() {
        return mImageResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
