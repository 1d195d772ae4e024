/*
 * Draws one row of the two-column list. The constructor finds the left and right sets of views
 * once, sizes both columns and their image areas to the given width, and wires the click
 * listeners. It tags each clickable view with `R.id.oa`, 0 for left and 1 for right. `bind` runs
 * whenever the row shows new data: it stamps the row position into the `R.id.ob` tag of the same
 * views, then fills or hides each side. Together the two tags let the adapter map a click back to
 * a row and a side.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.BaseItem;
import com.dratevik.wildbirds.datatype.BiserialContentUIItem;

public class UgcBiserialViewHolder extends BaseViewHolder {
    /**
     * Fixed at construction. `bind` checks it to decide whether the footers need their position
     * tag.
     */
    private boolean showUserLayout = true;
    /**
     * Both colours are resolved once, when the class loads, from the application context, and are
     * shared by all holders.
     */
    private static int activeTextColor = WBApplication.getAppContext().getResources().getColor(R.color.ah);
    private static int inactiveTextColor = WBApplication.getAppContext().getResources().getColor(R.color.g);
    private View leftContainer;
    private ImageView leftAvatarView;
    private ImageView leftVideoIcon;
    private View leftFooterView;
    private ImageView leftCoverImage;
    private TextView leftTitleView;
    private TextView leftSubtitleView;
    private TextView leftStatusView;
    private TextView leftCountView;
    private View leftSupportView;

    private View rightContainer;
    private ImageView rightAvatarView;
    private ImageView rightVideoIcon;
    private View rightFooterView;
    private ImageView rightCoverImage;
    private TextView rightTitleView;
    private TextView rightSubtitleView;
    private TextView rightStatusView;
    private TextView rightCountView;
    private View rightSupportView;

    public UgcBiserialViewHolder(Context context, final View contentView, int width, boolean showUserLayout,
                                 View.OnClickListener onClickListener,
                                 View.OnClickListener onAvatarClickListener,
                                 View.OnClickListener onSupportClickListener) {
        super(context, contentView);
        this.showUserLayout = showUserLayout;
        leftContainer = view.findViewById(R.id.pm);
        leftAvatarView = (ImageView) view.findViewById(R.id.po);
        leftVideoIcon = (ImageView) view.findViewById(R.id.pv);
        leftFooterView = view.findViewById(R.id.pu);
        leftCoverImage = (ImageView) view.findViewById(R.id.pl);
        leftTitleView = (TextView) view.findViewById(R.id.pn);
        leftSubtitleView = (TextView) view.findViewById(R.id.pt);
        leftStatusView = (TextView) view.findViewById(R.id.pq);
        leftCountView = (TextView) view.findViewById(R.id.ps);
        leftSupportView = view.findViewById(R.id.pr);

        rightContainer = view.findViewById(R.id.px);
        rightAvatarView = (ImageView) view.findViewById(R.id.pz);
        rightVideoIcon = (ImageView) view.findViewById(R.id.pG);
        rightFooterView = view.findViewById(R.id.pF);
        rightCoverImage = (ImageView) view.findViewById(R.id.pw);
        rightTitleView = (TextView) view.findViewById(R.id.py);
        rightSubtitleView = (TextView) view.findViewById(R.id.pE);
        rightStatusView = (TextView) view.findViewById(R.id.pB);
        rightCountView = (TextView) view.findViewById(R.id.pD);
        rightSupportView = view.findViewById(R.id.pC);
        // With the user layout off, the footers are hidden and get neither a side tag nor a
        // listener, so they never raise avatar events.
        if (this.showUserLayout) {
            leftFooterView.setVisibility(View.VISIBLE);
            rightFooterView.setVisibility(View.VISIBLE);
            leftFooterView.setTag(R.id.oa, 0);
            leftFooterView.setOnClickListener(onAvatarClickListener);
            rightFooterView.setTag(R.id.oa, 1);
            rightFooterView.setOnClickListener(onAvatarClickListener);
        } else {
            leftFooterView.setVisibility(View.GONE);
            rightFooterView.setVisibility(View.GONE);
        }
        leftSupportView.setTag(R.id.oa, 0);
        leftSupportView.setOnClickListener(onSupportClickListener);
        rightSupportView.setTag(R.id.oa, 1);
        rightSupportView.setOnClickListener(onSupportClickListener);
        // Each container gets the column width, and each image area (`R.id.pp`, `R.id.pA`) becomes
        // a width-by-width square. With a 513px column every image area is 513 by 513.
        ViewGroup.LayoutParams p = leftContainer.getLayoutParams();
        p.width = width;
        leftContainer.setLayoutParams(p);
        leftContainer.setTag(R.id.oa, 0);
        leftContainer.setOnClickListener(onClickListener);
        p = rightContainer.getLayoutParams();
        p.width = width;
        rightContainer.setLayoutParams(p);
        rightContainer.setTag(R.id.oa, 1);
        rightContainer.setOnClickListener(onClickListener);
        View leftImage = view.findViewById(R.id.pp);
        p = leftImage.getLayoutParams();
        p.width = width;
        p.height = width;
        leftImage.setLayoutParams(p);
        View rightImage = view.findViewById(R.id.pA);
        p = rightImage.getLayoutParams();
        p.width = width;
        p.height = width;
        rightImage.setLayoutParams(p);
    }


    /**
     * Must run before any click on the row is handled, because `clickedView` reads the `R.id.ob`
     * position written here. Rebinding a recycled view overwrites the previous position.
     */
    public void bind(BiserialContentUIItem item, int position, String tag) {
        // bind ui items
        if (showUserLayout) {
            // Footers only carry listeners when the user layout is shown, so their position tag is
            // only kept current in that case.
            leftFooterView.setTag(R.id.ob, position);
            rightFooterView.setTag(R.id.ob, position);
        }
        leftSupportView.setTag(R.id.ob, position);
        rightSupportView.setTag(R.id.ob, position);
        leftContainer.setTag(R.id.ob, position);
        rightContainer.setTag(R.id.ob, position);
        BaseItem baseItemLeft = null;
        BaseItem baseItemRight = null;
        // left ui item
        if (item.left != null) {
            // Picks each side's `BaseItem` by its `ContentUIItem` type: 0 uses `goodsItem`, 1
            // `informationItem` and 7 `kolItem`. Any other type, or a null side, leaves it null.
            if (item.left.type == 0) {
                baseItemLeft = item.left.goodsItem;
            } else if (item.left.type == 1) {
                baseItemLeft = item.left.informationItem;
            } else if (item.left.type == 7) {
                baseItemLeft = item.left.kolItem;
            }
        }
        // right ui item
        if (item.right != null) {
            if (item.right.type == 0) {
                baseItemRight = item.right.goodsItem;
            } else if (item.right.type == 1) {
                baseItemRight = item.right.informationItem;
            } else if (item.right.type == 7) {
                baseItemRight = item.right.kolItem;
            }
        }
        // A side with no `BaseItem` is hidden. Otherwise every field below is set on both branches
        // of each condition, so nothing from a previously bound item stays on a recycled view.
        if (baseItemLeft == null) {
            leftContainer.setVisibility(View.GONE);
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            // Image loads carry the adapter's tag string and show a placeholder until the URL
            // loads. `titlePicLargeUrl` goes into the avatar view and `facePicThumbUrl` into the
            // cover image.
            loadImage(baseItemLeft.titlePicLargeUrl)
                    .placeholder(R.drawable.bm)
                    .tag((Object) tag)
                    .into(leftAvatarView);
            // The video icon follows the `BaseItem`'s own `type` field, which is separate from the
            // `ContentUIItem` type used above to choose the item.
            if (baseItemLeft.type == 7) {
                leftVideoIcon.setVisibility(View.VISIBLE);
            } else {
                leftVideoIcon.setVisibility(View.GONE);
            }
            loadImage(baseItemLeft.facePicThumbUrl)
                    .placeholder(R.drawable.bk)
                    .tag((Object) tag)
                    .into(leftCoverImage);
            leftTitleView.setText(baseItemLeft.authorShortName);
            leftSubtitleView.setText(baseItemLeft.title);
            // `supportNumber` is shown as a plain decimal string, and `isSupported` chooses both
            // the status string and its colour.
            leftCountView.setText(String.valueOf(baseItemLeft.supportNumber));
            if (baseItemLeft.isSupported) {
                leftStatusView.setText(R.string.bK);
                leftStatusView.setTextColor(activeTextColor);
            } else {
                leftStatusView.setText(R.string.bJ);
                leftStatusView.setTextColor(inactiveTextColor);
            }
        }
        // The right side repeats the left side's steps on the right-hand views.
        if (baseItemRight == null) {
            rightContainer.setVisibility(View.GONE);
        } else {
            rightContainer.setVisibility(View.VISIBLE);
            loadImage(baseItemRight.titlePicLargeUrl)
                    .placeholder(R.drawable.bm)
                    .tag((Object) tag)
                    .into(rightAvatarView);
            if (baseItemRight.type == 7) {
                rightVideoIcon.setVisibility(View.VISIBLE);
            } else {
                rightVideoIcon.setVisibility(View.GONE);
            }
            loadImage(baseItemRight.facePicThumbUrl)
                    .placeholder(R.drawable.bk)
                    .tag((Object) tag)
                    .into(rightCoverImage);
            rightTitleView.setText(baseItemRight.authorShortName);
            rightSubtitleView.setText(baseItemRight.title);
            rightCountView.setText(String.valueOf(baseItemRight.supportNumber));
            if (baseItemRight.isSupported) {
                rightStatusView.setText(R.string.bK);
                rightStatusView.setTextColor(activeTextColor);
            } else {
                rightStatusView.setText(R.string.bJ);
                rightStatusView.setTextColor(inactiveTextColor);
            }
        }
    }


}
