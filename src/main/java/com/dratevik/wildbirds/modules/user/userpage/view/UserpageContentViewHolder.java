/*
 * Holds the views of one two-cell content row and fills them from a pair of ContentUIItem
 * wrappers. The constructor finds each cell's views, makes both image containers square at the
 * given width, sets delete-view visibility once, and tags every clickable view with a fixed
 * side-and-action string before attaching the adapter's shared listener. Each bindItems call
 * stamps the row position on those views, unwraps each ContentUIItem into a BaseItem by its type,
 * and either hides a cell or rewrites all of its views. The adapter's listener depends on both
 * tags being present.
 */
package com.dratevik.wildbirds.modules.user.userpage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.ContentUIItem;

public class UserpageContentViewHolder extends BaseViewHolder {
    /**
     * Support-label colors, resolved once from the application resources when the class loads and
     * shared by every holder. highlightColor is used for supported items and normalColor for the
     * rest.
     */
    private static int highlightColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    private static int normalColor = WBApplication.getAppContext().getResources().getColor(R.color.g);

    // left views
    private View leftItemView;
    private ImageView leftImage;
    private TextView leftTypeTag;
    private View leftDelView;
    private TextView leftTitle;
    private View leftCommentView;
    private TextView leftCommentCount;
    private View leftSupportView;
    private TextView leftSupportLabel;
    private TextView leftSupportCount;

    // right views
    private View rightItemView;
    private ImageView rightImage;
    private TextView rightTypeTag;
    private View rightDelView;
    private TextView rightTitle;
    private View rightCommentView;
    private TextView rightCommentCount;
    private View rightSupportView;
    private TextView rightSupportLabel;
    private TextView rightSupportCount;

    /**
     * Both halves are built the same way. Each half's image container is forced to a
     * width-by-width square so the two columns match.
     */
    public UserpageContentViewHolder(Context context, View itemView, int width, View.OnClickListener listener, boolean showDelIcon) {
        super(context, itemView);
        // left views
        leftItemView = itemView.findViewById(R.id.qC);
        leftImage = (ImageView)itemView.findViewById(R.id.qD);
        {   // edit image layout
            View imageContianer = itemView.findViewById(R.id.qE);
            ViewGroup.LayoutParams lp = imageContianer.getLayoutParams();
            lp.width = width;
            lp.height = width;
            imageContianer.setLayoutParams(lp);
        }

        leftTypeTag = (TextView)itemView.findViewById(R.id.qB);
        leftDelView = itemView.findViewById(R.id.qA);
        leftTitle = (TextView)itemView.findViewById(R.id.qI);
        leftCommentView = itemView.findViewById(R.id.qz);
        leftCommentCount = (TextView)itemView.findViewById(R.id.qy);
        leftSupportView = itemView.findViewById(R.id.qH);
        leftSupportLabel = (TextView)itemView.findViewById(R.id.qG);
        leftSupportCount = (TextView)itemView.findViewById(R.id.qF);

        // right views
        rightItemView = itemView.findViewById(R.id.qN);
        rightImage = (ImageView)itemView.findViewById(R.id.qO);
        {   // edit image layout
            View imageContianer = itemView.findViewById(R.id.qP);
            ViewGroup.LayoutParams lp = imageContianer.getLayoutParams();
            lp.width = width;
            lp.height = width;
            imageContianer.setLayoutParams(lp);
        }
        rightTypeTag = (TextView)itemView.findViewById(R.id.qM);
        rightDelView = itemView.findViewById(R.id.qL);
        rightTitle = (TextView)itemView.findViewById(R.id.qT);
        rightCommentView = itemView.findViewById(R.id.qK);
        rightCommentCount = (TextView)itemView.findViewById(R.id.qJ);
        rightSupportView = itemView.findViewById(R.id.qS);
        rightSupportLabel = (TextView)itemView.findViewById(R.id.qR);
        rightSupportCount = (TextView)itemView.findViewById(R.id.qQ);

        // Delete-view visibility is set only here and bindItems never changes it, so a holder
        // keeps the flag it was built with.
        if(showDelIcon) {
            leftDelView.setVisibility(View.VISIBLE);
            rightDelView.setVisibility(View.VISIBLE);
        }else{
            leftDelView.setVisibility(View.GONE);
            rightDelView.setVisibility(View.GONE);
        }

        // bind event listeners
        leftItemView.setTag(R.id.oa, "left_item");
        // The R.id.oa strings set below must match exactly the ones the adapter's listener
        // compares against, or clicks fall through to event -1.
        leftItemView.setOnClickListener(listener);
        rightItemView.setTag(R.id.oa, "right_item");
        rightItemView.setOnClickListener(listener);
        leftDelView.setTag(R.id.oa, "left_del");
        leftDelView.setOnClickListener(listener);
        rightDelView.setTag(R.id.oa, "right_del");
        rightDelView.setOnClickListener(listener);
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
    public void bindItems(ContentUIItem left, ContentUIItem right, int position, String tag) {
        // Stamps the row position on all eight clickable views on every bind, including hidden
        // delete views, because a recycled view would otherwise report the row it showed before.
        leftItemView.setTag(R.id.ob, position);
        rightItemView.setTag(R.id.ob, position);
        leftDelView.setTag(R.id.ob, position);
        rightDelView.setTag(R.id.ob, position);
        leftCommentView.setTag(R.id.ob, position);
        rightCommentView.setTag(R.id.ob, position);
        leftSupportView.setTag(R.id.ob, position);
        rightSupportView.setTag(R.id.ob, position);

        // The BaseItem is chosen by the wrapper's type: 0 uses goodsItem, 1 informationItem and 7
        // kolItem. Any other type, or a null wrapper, leaves the data null and hides the cell.
        // Example: a right wrapper of type 3 hides the right cell.
        BaseItem leftData = null;
        if(left != null) {
            if(left.type == 0) {
                leftData = left.goodsItem;
            } else if(left.type == 1) {
                leftData = left.informationItem;
            }else if(left.type == 7) {
                leftData = left.kolItem;
            }
        }
        BaseItem rightData = null;
        if(right != null) {
            if(right.type == 0) {
                rightData = right.goodsItem;
            } else if(right.type == 1) {
                rightData = right.informationItem;
            }else if(right.type == 7) {
                rightData = right.kolItem;
            }
        }

        // bind left item
        {
            // A hidden cell is not cleared, so its old image and text stay until a later non-null
            // bind overwrites them.
            if (leftData == null) {
                leftItemView.setVisibility(View.GONE);
            } else {
                // Set VISIBLE explicitly, since a recycled row may have been hidden by an earlier
                // bind. Every view below is likewise rewritten on each bind. Only isUgc 0 with
                // type 0 or 1 shows a type tag, and the support label's text and color are both
                // reset, so nothing from the previous item lingers.
                leftItemView.setVisibility(View.VISIBLE);

                // image
                loadImage(leftData.titlePicLargeUrl)
                        .placeholder(R.drawable.bm)
                        .tag((Object) tag)
                        .into(leftImage);

                // type tag
                if(leftData.isUgc == 0 && leftData.type == 0) {
                    // This tests the inner BaseItem's own type and isUgc fields, not the wrapper
                    // type used to choose it above.
                    leftTypeTag.setVisibility(View.VISIBLE);
                    leftTypeTag.setText("商品");
                    leftTypeTag.setBackgroundResource(R.drawable.bO);
                } else if(leftData.isUgc == 0 && leftData.type == 1) {
                    leftTypeTag.setVisibility(View.VISIBLE);
                    leftTypeTag.setText("资讯");
                    leftTypeTag.setBackgroundResource(R.drawable.cT);
                } else {
                    leftTypeTag.setVisibility(View.GONE);
                }

                // title
                leftTitle.setText(leftData.title);

                // comment count
                leftCommentCount.setText(String.valueOf(leftData.commentNumber));

                // support icon and count
                leftSupportCount.setText(String.valueOf(leftData.supportNumber));
                // The count above is written raw with String.valueOf, so 12 shows as "12".
                // isSupported then picks string bK with highlightColor, or bJ with normalColor.
                if(leftData.isSupported) {
                    leftSupportLabel.setText(R.string.bK);
                    leftSupportLabel.setTextColor(highlightColor);
                } else {
                    leftSupportLabel.setText(R.string.bJ);
                    leftSupportLabel.setTextColor(normalColor);
                }
            }
        }

        // bind right item
        {
            if (rightData == null) {
                rightItemView.setVisibility(View.GONE);
            } else {
                // Mirrors the left binding with the right-side views. The image request uses the
                // placeholder bm and carries the same list tag string as every other image bound
                // here.
                rightItemView.setVisibility(View.VISIBLE);

                // image
                loadImage(rightData.titlePicLargeUrl)
                        .placeholder(R.drawable.bm)
                        .tag((Object) tag)
                        .into(rightImage);

                // type tag
                if(rightData.isUgc == 0 && rightData.type == 0) {
                    rightTypeTag.setVisibility(View.VISIBLE);
                    rightTypeTag.setText("商品");
                    rightTypeTag.setBackgroundResource(R.drawable.bO);
                } else if(rightData.isUgc == 0 && rightData.type == 1) {
                    rightTypeTag.setVisibility(View.VISIBLE);
                    rightTypeTag.setText("资讯");
                    rightTypeTag.setBackgroundResource(R.drawable.cT);
                } else {
                    rightTypeTag.setVisibility(View.GONE);
                }

                // title
                rightTitle.setText(rightData.title);

                // comment count
                rightCommentCount.setText(String.valueOf(rightData.commentNumber));

                // support icon and count
                rightSupportCount.setText(String.valueOf(rightData.supportNumber));
                if(rightData.isSupported) {
                    rightSupportLabel.setText(R.string.bK);
                    rightSupportLabel.setTextColor(highlightColor);
                } else {
                    rightSupportLabel.setText(R.string.bJ);
                    rightSupportLabel.setTextColor(normalColor);
                }
            }
        }
    }
}
