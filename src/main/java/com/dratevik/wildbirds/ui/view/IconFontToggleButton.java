/*
 * Toggle button drawn in the icon font from the iconfont.ttf asset, which a static initializer
 * loads once through WBApplication.getApplication() and every instance shares, so the application
 * must be reachable when the class is first loaded.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.dratevik.wildbirds.WBApplication;

public class IconFontToggleButton extends ToggleButton {

    private static Typeface sIconFont ; //iconfont
    static {
        sIconFont = Typeface.createFromAsset(WBApplication.getApplication().getAssets(), "iconfont.ttf");

    }

    public IconFontToggleButton(Context context) {
        super(context);
        initView();
    }

    public IconFontToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.setTypeface(sIconFont);
    }
}
