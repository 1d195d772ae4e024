/*
 * Pairs two SelfPictureItem values, one held in left and one in right.
 */
package com.dratevik.wildbirds.datatype;

public class BiserialSelfPictureUiItem {
    public SelfPictureItem left;
    public SelfPictureItem right;
}
