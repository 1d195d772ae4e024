/*
 * Spins an ImageView with the animation loaded from R.anim.s when it becomes visible and stops the
 * animation when it becomes GONE. setVisibility only passes the value to the superclass.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;

public class WBListFooterLoadingImageView extends ImageView {

    public WBListFooterLoadingImageView(Context context) {
        super(context);
    }

    public WBListFooterLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WBListFooterLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes; INVISIBLE leaves the animation
        // as it is.
        if(visibility == View.GONE){
            clearAnimation();
        }else if(visibility == View.VISIBLE){
            // A running animation is kept, so repeated VISIBLE calls do not restart it.
            if(getAnimation() == null){
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.s));
            }
        }
    }
}
