/*
 * Holds the views of one two-cell row and fills them from an AllItemBiserialUiItem. The
 * constructor looks up every left and right widget once, squares both image frames to the given
 * width, and tags each clickable area with a fixed string naming its side and action before
 * attaching the shared listener. bindData then stamps the row position on the same areas, so the
 * listener can tell which cell was tapped and which row it belongs to. Each side is filled by the
 * same rules: hidden when its item is null, otherwise given an image, title, counts, support state
 * and type badge.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest.allitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.user.ugc.forest.allitem.datatype.AllItemBiserialUiItem;

/**
 * 双列item布局
 */
public class AllItemBiserialViewHolder extends BaseViewHolder {

    /**
     * Left and right fields mirror each other: the whole-cell view, cover image, type badge, play
     * marker, title, comment and support areas with their counts, and support status text.
     */
    private View leftItemView;
    private ImageView leftImage;
    private ImageView leftTypeIcon;
    private View leftPlayIcon;
    private TextView leftTitle;
    private View leftCommentView;
    private TextView leftCommentCount;
    private View leftSupportView;
    private TextView leftSupportCount;
    private TextView leftStatusText;
    private View rightItemView;
    private ImageView rightImage;
    private ImageView rightTypeIcon;
    private View rightPlayIcon;
    private TextView rightTitle;
    private View rightCommentView;
    private TextView rightCommentCount;
    private View rightSupportView;
    private TextView rightSupportCount;
    private TextView rightStatusText;

    /**
     * Both colors are read once, when the class loads, from the application context and are shared
     * by all holders; colorActive marks supported items and colorInactive marks the rest.
     */
    private static int colorActive = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    
    private static int colorInactive = WBApplication.getAppContext().getResources().getColor(R.color.g);

    public AllItemBiserialViewHolder(Context context, View view, int width, View.OnClickListener listener) {
        super(context, view);
        leftItemView = view.findViewById(R.id.K);
        leftImage = (ImageView)view.findViewById(R.id.L);
        leftTypeIcon = (ImageView)view.findViewById(R.id.R);
        leftPlayIcon = view.findViewById(R.id.S);
        leftTitle = (TextView)view.findViewById(R.id.Q);
        leftCommentView = view.findViewById(R.id.J);
        leftCommentCount = (TextView)view.findViewById(R.id.I);
        leftSupportView = view.findViewById(R.id.P);
        leftSupportCount = (TextView)view.findViewById(R.id.N);
        leftStatusText = (TextView)view.findViewById(R.id.O);
        rightItemView = view.findViewById(R.id.V);
        rightImage = (ImageView)view.findViewById(R.id.W);
        rightTypeIcon = (ImageView)view.findViewById(R.id.ac);
        rightPlayIcon = view.findViewById(R.id.ad);
        rightTitle = (TextView)view.findViewById(R.id.ab);
        rightCommentView = view.findViewById(R.id.U);
        rightCommentCount = (TextView)view.findViewById(R.id.T);
        rightSupportView = view.findViewById(R.id.aa);
        rightSupportCount = (TextView)view.findViewById(R.id.Y);
        rightStatusText = (TextView)view.findViewById(R.id.Z);

        // Both image frames are set to width by width, giving square covers at the size the
        // adapter computed.
        View leftImageLayout = view.findViewById(R.id.M);
        ViewGroup.LayoutParams leftLayoutParams = leftImageLayout.getLayoutParams();
        leftLayoutParams.width = width;
        leftLayoutParams.height = width;
        leftImageLayout.setLayoutParams(leftLayoutParams);

        View rightImageLayout = view.findViewById(R.id.X);
        ViewGroup.LayoutParams rightLayoutParams = rightImageLayout.getLayoutParams();
        rightLayoutParams.width = width;
        rightLayoutParams.height = width;
        rightImageLayout.setLayoutParams(rightLayoutParams);

        // The strings stored under R.id.oa must match the names the adapter's click listener
        // compares; if one no longer matches, taps on that area quietly send nothing.
        leftItemView.setOnClickListener(listener);
        leftItemView.setTag(R.id.oa, "left_item");
        rightItemView.setOnClickListener(listener);
        rightItemView.setTag(R.id.oa, "right_item");
        leftCommentView.setOnClickListener(listener);
        leftCommentView.setTag(R.id.oa, "left_comment");
        rightCommentView.setOnClickListener(listener);
        rightCommentView.setTag(R.id.oa, "right_comment");
        leftSupportView.setOnClickListener(listener);
        leftSupportView.setTag(R.id.oa, "left_support");
        rightSupportView.setOnClickListener(listener);
        rightSupportView.setTag(R.id.oa, "right_support");
    }

    /**
     * The position is rewritten on every bind because a recycled row view still carries the
     * previous row's position. reqetTag is attached to each image request.
     */
    public void bindData(AllItemBiserialUiItem item, int position, String reqetTag) {
        leftItemView.setTag(R.id.ob, position);
        rightItemView.setTag(R.id.ob, position);
        leftCommentView.setTag(R.id.ob, position);
        rightCommentView.setTag(R.id.ob, position);
        leftSupportView.setTag(R.id.ob, position);
        rightSupportView.setTag(R.id.ob, position);
        // A null item hides the whole cell, so a row with one item shows only its left side.
        if(item.leftItem == null) {
            leftItemView.setVisibility(View.GONE);
        } else {
            leftItemView.setVisibility(View.VISIBLE);
            // Type 4 loads the video cover URL and every other type the normal cover URL; both
            // show the same placeholder while loading.
            if(item.leftItem.type == 4) {
                loadImage(item.leftItem.videoCoverPicLargeUrl).placeholder(R.drawable.bm).tag((Object) reqetTag).into(leftImage);
            } else {
                loadImage(item.leftItem.coverPicLargeUrl).placeholder(R.drawable.bm).tag((Object) reqetTag).into(leftImage);
            }
            leftTitle.setText(item.leftItem.title);
            leftCommentCount.setText(String.valueOf(item.leftItem.commentNumber));
            leftSupportCount.setText(String.valueOf(item.leftItem.supportNumber));
            // The status text and its color are switched together, so rebinding a recycled cell
            // always resets both.
            if(item.leftItem.isSupported) {
                leftStatusText.setText(R.string.bK);
                leftStatusText.setTextColor(colorActive);
            } else {
                leftStatusText.setText(R.string.bJ);
                leftStatusText.setTextColor(colorInactive);
            }
            // Badge rules: type 0 shows the cy badge only when isUgc is 0, type 1 shows cz, type 5
            // shows cJ, and type 4 shows the play marker instead of a badge. Anything else,
            // including type 0 with isUgc not 0, shows neither. Every branch sets both views, so
            // no state carries over from a recycled cell.
            if(item.leftItem.type == 0 && item.leftItem.isUgc == 0) {
                leftPlayIcon.setVisibility(View.GONE);
                leftTypeIcon.setVisibility(View.VISIBLE);
                leftTypeIcon.setImageResource(R.drawable.cy);
            } else if(item.leftItem.type == 1) { 
                leftPlayIcon.setVisibility(View.GONE);
                leftTypeIcon.setVisibility(View.VISIBLE);
                leftTypeIcon.setImageResource(R.drawable.cz);
            } else if(item.leftItem.type == 4) { 
                leftPlayIcon.setVisibility(View.VISIBLE);
                leftTypeIcon.setVisibility(View.GONE);
            } else if(item.leftItem.type == 5) { 
                leftPlayIcon.setVisibility(View.GONE);
                leftTypeIcon.setVisibility(View.VISIBLE);
                leftTypeIcon.setImageResource(R.drawable.cJ);
            } else {
                leftPlayIcon.setVisibility(View.GONE);
                leftTypeIcon.setVisibility(View.GONE);
            }
        }
        // The right cell follows exactly the same rules as the left, so a change to one side needs
        // the same change on the other.
        if(item.rightItem == null) {
            rightItemView.setVisibility(View.GONE);
        } else {
            rightItemView.setVisibility(View.VISIBLE);
            if(item.rightItem.type == 4) {
                loadImage(item.rightItem.videoCoverPicLargeUrl).placeholder(R.drawable.bm).tag((Object) reqetTag).into(rightImage);
            } else {
                loadImage(item.rightItem.coverPicLargeUrl).placeholder(R.drawable.bm).tag((Object) reqetTag).into(rightImage);
            }
            rightTitle.setText(item.rightItem.title);
            rightCommentCount.setText(String.valueOf(item.rightItem.commentNumber));
            rightSupportCount.setText(String.valueOf(item.rightItem.supportNumber));
            if(item.rightItem.isSupported) {
                rightStatusText.setText(R.string.bK);
                rightStatusText.setTextColor(colorActive);
            } else {
                rightStatusText.setText(R.string.bJ);
                rightStatusText.setTextColor(colorInactive);
            }
            if(item.rightItem.type == 0 && item.rightItem.isUgc == 0) {
                rightPlayIcon.setVisibility(View.GONE);
                rightTypeIcon.setVisibility(View.VISIBLE);
                rightTypeIcon.setImageResource(R.drawable.cy);
            } else if(item.rightItem.type == 1) { 
                rightPlayIcon.setVisibility(View.GONE);
                rightTypeIcon.setVisibility(View.VISIBLE);
                rightTypeIcon.setImageResource(R.drawable.cz);
            } else if(item.rightItem.type == 4) { 
                rightPlayIcon.setVisibility(View.VISIBLE);
                rightTypeIcon.setVisibility(View.GONE);
            } else if(item.rightItem.type == 5) { 
                rightPlayIcon.setVisibility(View.GONE);
                rightTypeIcon.setVisibility(View.VISIBLE);
                rightTypeIcon.setImageResource(R.drawable.cJ);
            } else {
                rightPlayIcon.setVisibility(View.GONE);
                rightTypeIcon.setVisibility(View.GONE);
            }
        }
    }
}
