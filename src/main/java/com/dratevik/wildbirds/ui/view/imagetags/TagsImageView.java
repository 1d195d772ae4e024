/*
 * Shows an image with an optional overlay of tag views, each placed by pixel margins from the
 * overlay's top-left corner. The image view is added first and fills the frame. The overlay
 * FrameLayout is created on the first non-empty setTags call and added after the image, so it
 * draws above it. Every later setTags call clears the overlay and rebuilds one inflated view per
 * non-null tag; a null or empty list only hides the overlay.
 */
package com.dratevik.wildbirds.ui.view.imagetags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

import java.util.List;

public class TagsImageView extends FrameLayout {
    private Context mContext;
    private ImageView mImageView;
    private FrameLayout mTagsView;
    private List<Tag> mTags;

    public TagsImageView(Context context) {
        super(context);
        init(context);
    }

    public TagsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mImageView = new ImageView(context);
        // -1 is MATCH_PARENT for both sides, so the image fills this frame.
        addView(mImageView, new FrameLayout.LayoutParams(-1, -1));
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setImageResource(int resId){
        mImageView.setImageResource(resId);
    }

    public void setTags(List<Tag> tags) {
        // Only the reference is kept, so the list is read again only on the next setTags call.
        mTags = tags;
        updateTags();
    }

    private void updateTags() {
        if (mTags != null && !mTags.isEmpty()) {
            // The overlay is created once and reused; it is added after the image, so it is drawn
            // on top of it.
            if (mTagsView == null) {
                mTagsView = new FrameLayout(mContext);
                addView(mTagsView);
            }
            mTagsView.setVisibility(VISIBLE);
            // Clearing first makes each call replace the old tags instead of adding to them.
            mTagsView.removeAllViews();
            for (Tag tag : mTags) {
                View v = getTagView(tag);
                if (v != null) {
                    int w = LayoutParams.WRAP_CONTENT;
                    int h = LayoutParams.WRAP_CONTENT;
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h);
                    // Margins are in pixels, so leftMargin 40 and topMargin 100 put the
                    // wrap-content tag 40 px right of and 100 px below the overlay's top-left
                    // corner.
                    p.leftMargin = tag.leftMargin;
                    p.topMargin = tag.topMargin;
                    mTagsView.addView(v, p);
                }
            }
        } else if (mTagsView != null) {
            // The old tag views stay in the hidden overlay until a later non-empty list replaces
            // them.
            mTagsView.setVisibility(GONE);
        }
    }

    /**
     * Returns null for a null tag, and updateTags skips it; a type other than 0, 1 or 2 leaves the
     * icon as inflated.
     */
    private View getTagView(Tag tag) {
        View tagView = null;
        if (tag != null) {
            tagView = View.inflate(mContext, R.layout.bq, null);
            ImageView icon = (ImageView) tagView.findViewById(R.id.hr);
            TextView text = (TextView) tagView.findViewById(R.id.hs);
            if (tag.type == 0) {
                icon.setImageResource(R.drawable.gG);
            } else if(tag.type == 1) {
                icon.setImageResource(R.drawable.gE);
            } else if(tag.type == 2) {
                icon.setImageResource(R.drawable.gD);
            }
            text.setText(tag.text);
        }
        return tagView;
    }

    /**
     * Plain mutable holder; leftMargin and topMargin are read as pixel offsets inside the overlay.
     */
    public static class Tag {
        public  int type;     // selects the tag icon: 0, 1 or 2
        public int leftMargin;
        public int topMargin;
        public String text;
    }
}
