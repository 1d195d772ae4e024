package com.dratevik.wildbirds.ui.view.sticker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.view.sticker.MyHighlightView;
import com.dratevik.wildbirds.ui.view.sticker.MyImageViewDrawableOverlay;
import com.dratevik.wildbirds.ui.view.sticker.model.Addon;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker state of the editor: the stickers that can be chosen and those put on the picture.
 */
public class EffectUtil {

    public interface StickerCallback {
        void onStickerAdded(Addon addon);
    }

    public static List<Addon> addonList = new ArrayList<Addon>();

    static {
        // plain placeholder stickers: no sticker art is in the tree
        addonList.add(new Addon(R.drawable.sticker_1));
        addonList.add(new Addon(R.drawable.sticker_2));
        addonList.add(new Addon(R.drawable.sticker_3));
    }

    public static List<MyHighlightView> addedStickers = new ArrayList<MyHighlightView>();

    public static void reset() {
        addedStickers.clear();
    }

    /**
     * Puts the addon's drawable in the middle of the overlay and selects it.
     */
    public static void addSticker(MyImageViewDrawableOverlay overlay, Context context, Addon addon,
            StickerCallback callback) {
        Drawable drawable = context.getResources().getDrawable(addon.getResId());
        MyHighlightView view = new MyHighlightView(drawable, overlay.getWidth() / 2f, overlay.getHeight() / 2f);
        overlay.addHighlightView(view);
        addedStickers.add(view);
        if (callback != null) {
            callback.onStickerAdded(addon);
        }
    }

    /**
     * Draws the overlay's stickers, without selection frames, onto a canvas the size of the
     * overlay.
     */
    public static void drawStickers(Canvas canvas, MyImageViewDrawableOverlay overlay) {
        for (MyHighlightView view : overlay.getHighlightViews()) {
            view.drawContent(canvas);
        }
    }
}
