package com.dratevik.wildbirds.datatype;

/**
 * Self Picture two item in one row UI layer item
 */
public class SelfPictureBiserialUiItem {
    /**
     * One list row of up to two self pictures, in display order.
     */
    public SelfPictureItem first;
    public SelfPictureItem second;
}
