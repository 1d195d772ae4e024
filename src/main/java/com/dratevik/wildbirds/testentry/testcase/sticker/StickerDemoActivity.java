/*
 * Builds the screen in code: the sticker overlay on top and a horizontal strip of stickers under
 * it. EffectUtil.reset() is called twice. The first call comes on create, before addonList is
 * handed to the adapter. The second comes after the activity is torn down.
 */
package com.dratevik.wildbirds.testentry.testcase.sticker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dratevik.wildbirds.ui.view.sticker.MyImageViewDrawableOverlay;
import com.dratevik.wildbirds.ui.view.sticker.util.EffectUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

/**
 * Demo of the sticker strip: the stickers of EffectUtil in a row (StickerAdapter); a tap puts the
 * sticker on the overlay above the row.
 */
public class StickerDemoActivity extends Activity {
    private MyImageViewDrawableOverlay overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EffectUtil.reset();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        overlay = new MyImageViewDrawableOverlay(this);
        // Height 0 with weight 1 lets the overlay take whatever height the strip below does not
        // use.
        root.addView(overlay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        HListView strip = new HListView(this, null);
        strip.setAdapter(new StickerAdapter(this, EffectUtil.addonList));
        strip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same addonList the adapter shows, so the tapped cell
                // and the added sticker match.
                EffectUtil.addSticker(overlay, StickerDemoActivity.this, EffectUtil.addonList.get(position), null);
            }
        });
        root.addView(strip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EffectUtil.reset();
    }
}
