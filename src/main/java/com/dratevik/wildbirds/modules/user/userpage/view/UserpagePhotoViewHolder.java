/*
 * Holds the views of one two-cell photo row and fills them from up to two SelfPictureItem entries.
 * The constructor finds each cell's views, sizes both images as width-by-width squares, and tags
 * the image, comment and support views with fixed side-and-action strings before attaching the
 * adapter's shared listener. Each bindItems call stamps the row position on those six views, then
 * either hides a cell or rewrites its image, label, detail and counts. The adapter's listener
 * depends on both tags.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.SelfPictureItem;

public class UserpagePhotoViewHolder extends BaseViewHolder {
    // left views
    private View leftItemView;
    private ImageView leftImage;
    private TextView leftTitle;
    private TextView leftSubtitle;
    private View leftCommentView;
    private TextView leftCommentCount;
    private View leftSupportView;
    private TextView leftSupportCount;

    // right views
    private View rightItemView;
    private ImageView rightImage;
    private TextView rightTitle;
    private TextView rightSubtitle;
    private View rightCommentView;
    private TextView rightCommentCount;
    private View rightSupportView;
    private TextView rightSupportCount;

    /**
     * Unlike the container sizing used for content rows, the ImageView's own layout params are set
     * here, so the image is exactly width pixels on each side.
     */
    public UserpagePhotoViewHolder(Context context, View itemView, int width, View.OnClickListener listener) {
        super(context, itemView);
        // left views
        leftItemView = itemView.findViewById(R.id.qY);
        leftImage = (ImageView)itemView.findViewById(R.id.qZ);
        leftTitle = (TextView)itemView.findViewById(R.id.qX);
        leftSubtitle = (TextView)itemView.findViewById(R.id.rd);
        leftCommentView = itemView.findViewById(R.id.qW);
        leftCommentCount = (TextView)itemView.findViewById(R.id.qV);
        leftSupportView = itemView.findViewById(R.id.rc);
        leftSupportCount = (TextView)itemView.findViewById(R.id.ra);

        // edit image layout
        ViewGroup.LayoutParams leftLp = leftImage.getLayoutParams();
        leftLp.width = width;
        leftLp.height = width;
        leftImage.setLayoutParams(leftLp);

        // right views
        rightItemView = itemView.findViewById(R.id.rh);
        rightImage = (ImageView)itemView.findViewById(R.id.ri);
        rightTitle = (TextView)itemView.findViewById(R.id.rg);
        rightSubtitle = (TextView)itemView.findViewById(R.id.rm);
        rightCommentView = itemView.findViewById(R.id.rf);
        rightCommentCount = (TextView)itemView.findViewById(R.id.re);
        rightSupportView = itemView.findViewById(R.id.rl);
        rightSupportCount = (TextView)itemView.findViewById(R.id.rj);

        // edit image layout
        ViewGroup.LayoutParams rightLp = rightImage.getLayoutParams();
        rightLp.width = width;
        rightLp.height = width;
        rightImage.setLayoutParams(rightLp);

        // bind event listeners
        leftImage.setTag(R.id.oa, "left_item");
        // The image, not the whole cell, is the item click target. The R.id.oa strings must match
        // those the adapter's listener tests.
        leftImage.setOnClickListener(listener);
        rightImage.setTag(R.id.oa, "right_item");
        rightImage.setOnClickListener(listener);

        leftCommentView.setTag(R.id.oa, "left_comment");
        leftCommentView.setOnClickListener(listener);
        rightCommentView.setTag(R.id.oa, "right_comment");
        rightCommentView.setOnClickListener(listener);
        leftSupportView.setTag(R.id.oa, "left_support");
        leftSupportView.setOnClickListener(listener);
        rightSupportView.setTag(R.id.oa, "right_support");
        rightSupportView.setOnClickListener(listener);
    }

    /**
     * bind ui data
     * @param left - left item data
     * @param right - right item data
     * @param position - position of the item
     * @param tag - tag of the item
     */
    public void bindItems(SelfPictureItem left, SelfPictureItem right, int position, String tag) {
        // Positions are rewritten on every bind so a recycled row reports its current row rather
        // than a previous one.
        leftImage.setTag(R.id.ob, position);
        rightImage.setTag(R.id.ob, position);
        leftCommentView.setTag(R.id.ob, position);
        rightCommentView.setTag(R.id.ob, position);
        leftSupportView.setTag(R.id.ob, position);
        rightSupportView.setTag(R.id.ob, position);

        // A null entry hides the cell without clearing it. A non-null entry makes the cell visible
        // and overwrites its image, label, detail and both counts, written raw so 7 shows as "7".
        if(left == null) {
            leftItemView.setVisibility(View.GONE);
        } else {
            leftItemView.setVisibility(View.VISIBLE);

            // image
            loadImage(left.titlePicLargeUrl)
                    .placeholder(R.drawable.bm)
                    .tag((Object) tag)
                    .into(leftImage);

            // title
            leftTitle.setText(left.label);

            // subtitle
            leftSubtitle.setText(left.detail);

            // comment count
            leftCommentCount.setText(String.valueOf(left.commentNumber));

            // support count
            leftSupportCount.setText(String.valueOf(left.supportNumber));
        }

        if(right == null) {
            rightItemView.setVisibility(View.GONE);
        } else {
            // Mirrors the left binding with the right-side views, using the same placeholder and
            // list tag for the image request.
            rightItemView.setVisibility(View.VISIBLE);

            // image
            loadImage(right.titlePicLargeUrl)
                    .placeholder(R.drawable.bm)
                    .tag((Object) tag)
                    .into(rightImage);

            // title
            rightTitle.setText(right.label);

            // subtitle
            rightSubtitle.setText(right.detail);

            // comment count
            rightCommentCount.setText(String.valueOf(right.commentNumber));

            // support count
            rightSupportCount.setText(String.valueOf(right.supportNumber));
        }
    }
}
