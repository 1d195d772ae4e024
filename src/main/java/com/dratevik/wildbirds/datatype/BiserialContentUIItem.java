/*
 * Pairs two ContentUIItem values, one held in left and one in right.
 */
package com.dratevik.wildbirds.datatype;

public class BiserialContentUIItem {
    public ContentUIItem left;
    public ContentUIItem right;
}
