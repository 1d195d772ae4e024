package com.dratevik.wildbirds.ui.view.sticker.model;

/**
 * A sticker that can be put on a picture: its drawable resource.
 */
public class Addon {

    private int resId;

    public Addon(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public int getImageResId() {
        return resId;
    }
}
