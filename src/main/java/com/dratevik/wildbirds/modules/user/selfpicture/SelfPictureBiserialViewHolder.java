/*
 * Holds and fills the views of one row that shows two picture cards side by side. The constructor
 * finds each side's views, sets each card to the given width and each picture container to a
 * width-by-width square, tags each tappable view with its side under R.id.oa and attaches the
 * shared listeners. bindItem then tags the same views with the row position under R.id.ob and
 * fills or hides each side. The adapter's click handler reads both tags, so a row must have been
 * bound before its clicks can resolve to an item.
 */
package com.dratevik.wildbirds.modules.user.selfpicture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.BiserialSelfPictureUiItem;

/**
 * 美拍双列列表项，左右各显示一个美拍
 */
public class SelfPictureBiserialViewHolder extends BaseViewHolder {
    /**
     * Both colors are loaded once for all holders in the static block below.
     */
    private static int likedTextColor;
    private static int unlikedTextColor;
    /**
     * Set once in the constructor, so a reused holder keeps the value it was created with.
     */
    private boolean showRank = true;

    private View leftCardView;
    private ImageView leftPictureView;
    private View leftAvatarContainer;
    private ImageView leftAvatarView;
    private ImageView leftTagIcon;
    private ImageView leftRankIcon;
    private TextView leftTitleText;
    private View leftSupportView;
    private TextView leftSupportText;
    private TextView leftSupportCount;
    private View leftCommentView;
    private TextView leftCommentCount;

    private View rightCardView;
    private ImageView rightPictureView;
    private View rightAvatarContainer;
    private ImageView rightAvatarView;
    private ImageView rightTagIcon;
    private ImageView rightRankIcon;
    private TextView rightTitleText;
    private View rightSupportView;
    private TextView rightSupportText;
    private TextView rightSupportCount;
    private View rightCommentView;
    private TextView rightCommentCount;

    static {
        // Resolved when the class is first loaded, so the application context must already exist
        // at that point.
        likedTextColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
        unlikedTextColor = WBApplication.getAppContext().getResources().getColor(R.color.g);
    }

    public SelfPictureBiserialViewHolder(Context context, View view,
                                         int width,
                                         boolean showRank,
                                         View.OnClickListener onItemClick,
                                         View.OnClickListener onAvatarClick,
                                         View.OnClickListener onSupportClick,
                                         View.OnClickListener onCommentClick) {
        super(context, view);

        this.showRank = showRank;

        // Left side
        leftCardView = view.findViewById(R.id.mk);
        leftPictureView = (ImageView) view.findViewById(R.id.ml);
        leftAvatarContainer = view.findViewById(R.id.mf);
        leftAvatarView = (ImageView) view.findViewById(R.id.me);
        leftTagIcon = (ImageView) view.findViewById(R.id.mg);
        leftRankIcon = (ImageView) view.findViewById(R.id.mj);
        leftTitleText = (TextView) view.findViewById(R.id.mq);
        leftSupportView = view.findViewById(R.id.mp);
        leftSupportText = (TextView) view.findViewById(R.id.mo);
        leftSupportCount = (TextView) view.findViewById(R.id.mn);
        leftCommentView = view.findViewById(R.id.mi);
        leftCommentCount = (TextView) view.findViewById(R.id.mh);

        // Right side
        rightCardView = view.findViewById(R.id.mx);
        rightPictureView = (ImageView) view.findViewById(R.id.my);
        rightAvatarContainer = view.findViewById(R.id.ms);
        rightAvatarView = (ImageView)view.findViewById(R.id.mr);
        rightTagIcon = (ImageView)view.findViewById(R.id.mt);
        rightRankIcon = (ImageView)view.findViewById(R.id.mw);
        rightTitleText = (TextView)view.findViewById(R.id.mD);
        rightSupportView = view.findViewById(R.id.mC);
        rightSupportText = (TextView)view.findViewById(R.id.mB);
        rightSupportCount = (TextView)view.findViewById(R.id.mA);
        rightCommentView = view.findViewById(R.id.mv);
        rightCommentCount = (TextView)view.findViewById(R.id.mu);

        ViewGroup.LayoutParams layoutParams;
        layoutParams = leftCardView.getLayoutParams();
        layoutParams.width = width;
        leftCardView.setLayoutParams(layoutParams);
        // Side 0 means left and side 1 means right. The adapter uses this value to choose the
        // first or second item of the row.
        leftCardView.setTag(R.id.oa, 0);
        // Both cards share one listener; the side tag is what tells them apart.
        leftCardView.setOnClickListener(onItemClick);

        layoutParams = rightCardView.getLayoutParams();
        layoutParams.width = width;
        rightCardView.setLayoutParams(layoutParams);
        rightCardView.setTag(R.id.oa, 1);
        rightCardView.setOnClickListener(onItemClick);

        leftAvatarContainer.setTag(R.id.oa, 0);
        leftAvatarContainer.setOnClickListener(onAvatarClick);
        rightAvatarContainer.setTag(R.id.oa, 1);
        rightAvatarContainer.setOnClickListener(onAvatarClick);

        leftSupportView.setTag(R.id.oa, 0);
        leftSupportView.setOnClickListener(onSupportClick);
        rightSupportView.setTag(R.id.oa, 1);
        rightSupportView.setOnClickListener(onSupportClick);

        leftCommentView.setTag(R.id.oa, 0);
        leftCommentView.setOnClickListener(onCommentClick);
        rightCommentView.setTag(R.id.oa, 1);
        rightCommentView.setOnClickListener(onCommentClick);

        // Makes each picture area square, for example 513 by 513 px when the card width is 513.
        View container = view.findViewById(R.id.mm);
        layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        container.setLayoutParams(layoutParams);

        container = view.findViewById(R.id.mz);
        layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        container.setLayoutParams(layoutParams);
    }

    public void bindItem(BiserialSelfPictureUiItem item, int position, String pageKey) {
        // Bind tags for callback params
        leftCardView.setTag(R.id.ob, position);
        rightCardView.setTag(R.id.ob, position);
        leftAvatarContainer.setTag(R.id.ob, position);
        rightAvatarContainer.setTag(R.id.ob, position);
        leftSupportView.setTag(R.id.ob, position);
        rightSupportView.setTag(R.id.ob, position);
        leftCommentView.setTag(R.id.ob, position);
        rightCommentView.setTag(R.id.ob, position);

        // Left side
        if (item.left == null) {
            // A missing item, for example the right slot of a last row with an odd item count,
            // hides the whole card.
            leftCardView.setVisibility(View.GONE);
        } else {
            leftCardView.setVisibility(View.VISIBLE);

            loadImage(item.left.titlePicLargeUrl).placeholder(R.drawable.bm).tag((Object) pageKey).into(leftPictureView);
            loadImage(item.left.facePicThumbUrl).placeholder(R.drawable.bk).tag((Object) pageKey).into(leftAvatarView);

            // The badge is shown whenever the medal list has any entries, always with the same
            // drawable whatever the list holds.
            if (item.left.medalList == null || item.left.medalList.isEmpty()) {
                leftTagIcon.setVisibility(View.GONE);
            } else {
                leftTagIcon.setVisibility(View.VISIBLE);
                leftTagIcon.setImageResource(R.drawable.cL);
            }

            leftTitleText.setText(item.left.authorShortName);
            // String.valueOf is needed because setText(int) would treat the number as a string
            // resource id.
            leftSupportCount.setText(String.valueOf(item.left.supportNumber));
            leftCommentCount.setText(String.valueOf(item.left.commentNumber));
            // Both the text and the color are set in each branch so that a recycled row never
            // keeps the previous item's state.
            if (item.left.isSupported) {
                leftSupportText.setText(R.string.bK);
                leftSupportText.setTextColor(likedTextColor);
            } else {
                leftSupportText.setText(R.string.bJ);
                leftSupportText.setTextColor(unlikedTextColor);
            }

            // With ranks on, badges go only to the first three items in list order: row 0 left
            // gets fD, row 0 right gets fE (below) and row 1 left gets fF.
            if (showRank) {
                if (position == 0) {
                    leftRankIcon.setVisibility(View.VISIBLE);
                    leftRankIcon.setImageResource(R.drawable.fD);
                } else if (position == 1) {
                    leftRankIcon.setVisibility(View.VISIBLE);
                    leftRankIcon.setImageResource(R.drawable.fF);
                } else {
                    // Hiding the icon explicitly clears a badge left over from a recycled row 0 or
                    // 1.
                    leftRankIcon.setVisibility(View.GONE);
                }
            } else {
                leftRankIcon.setVisibility(View.GONE);
            }
        }

        // Right side
        if (item.right == null) {
            rightCardView.setVisibility(View.GONE);
        } else {
            rightCardView.setVisibility(View.VISIBLE);

            loadImage(item.right.titlePicLargeUrl).placeholder(R.drawable.bm).tag((Object) pageKey).into(rightPictureView);
            loadImage(item.right.facePicThumbUrl).placeholder(R.drawable.bk).tag((Object) pageKey).into(rightAvatarView);

            if (item.right.medalList == null || item.right.medalList.isEmpty()) {
                rightTagIcon.setVisibility(View.GONE);
            } else {
                rightTagIcon.setVisibility(View.VISIBLE);
                rightTagIcon.setImageResource(R.drawable.cL);
            }

            rightTitleText.setText(item.right.authorShortName);
            rightSupportCount.setText(String.valueOf(item.right.supportNumber));
            rightCommentCount.setText(String.valueOf(item.right.commentNumber));
            if (item.right.isSupported) {
                rightSupportText.setText(R.string.bK);
                rightSupportText.setTextColor(likedTextColor);
            } else {
                rightSupportText.setText(R.string.bJ);
                rightSupportText.setTextColor(unlikedTextColor);
            }

            // The right side has a badge only in row 0; from row 1 on, every right card hides its
            // rank icon.
            if (showRank) {
                if (position == 0) {
                    rightRankIcon.setVisibility(View.VISIBLE);
                    rightRankIcon.setImageResource(R.drawable.fE);
                } else {
                    rightRankIcon.setVisibility(View.GONE);
                }
            } else {
                rightRankIcon.setVisibility(View.GONE);
            }
        }
    }
}
