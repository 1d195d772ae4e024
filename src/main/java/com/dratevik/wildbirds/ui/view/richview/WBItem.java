/*
 * Holds one list entry's payload with a dirty flag. The adapter rebinds a row whose item is dirty,
 * then clears the flag.
 */
package com.dratevik.wildbirds.ui.view.richview;

/**
 * 封装了列表的一个item
 */
public class WBItem {

    private Object data;
    private boolean dirty;

    public WBItem() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Forces the next getView for this item to call bindView again, even when the holder already
     * shows it.
     */
    public void markDirty() {
        this.dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

}
