package com.dratevik.wildbirds.modules.category;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    // the id of the category item
    public long itemId;

    /**
     * This is set after JSON parsing from the icon typed array, which replaces any parsed value.
     */
    public int iconResId;

    // the title of the category
    public String title;

    // the description of the category item
    public String desc;
}
