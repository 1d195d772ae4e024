/*
 * Holds the tag cloud's layout settings: item spacing, line spacing, column count and a
 * single-line flag. They are read once from XML attributes in the constructor and can be changed
 * through the setters afterwards, with no validation.
 */
package com.dratevik.wildbirds.ui.tagcloud;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dratevik.wildbirds.R;

public class TagCloudConfiguration {

    /**
     * The spacing defaults act as raw pixel values, since getDimensionPixelSize returns its
     * default unchanged.
     */
    private static final int DEFAULT_LINE_SPACING = 10;

    private static final int DEFAULT_ITEM_SPACING = 5;
    private static final int DEFAULT_COLUMN_COUNT = 3;

    private int itemSpacing;
    private int lineSpacing;

    private int columnCount;
    private boolean singleLine;

    public TagCloudConfiguration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dX);
        try {
            // Attributes are read by index: 0 item spacing, 1 line spacing, 3 column count, 2
            // single line. If any read throws, the empty catch leaves that field and the later
            // ones at 0 or false rather than their defaults.
            itemSpacing = a.getDimensionPixelSize(0, DEFAULT_ITEM_SPACING);
            lineSpacing = a.getDimensionPixelSize(1, DEFAULT_LINE_SPACING);
            columnCount = a.getInteger(3, DEFAULT_COLUMN_COUNT);
            singleLine = a.getBoolean(2, false);
        } catch (Throwable e) {

        } finally {
            try {
                // Recycling sits in finally so the TypedArray is released even when reading fails.
                a.recycle();
            } catch (Throwable e) {}
        }
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
}
