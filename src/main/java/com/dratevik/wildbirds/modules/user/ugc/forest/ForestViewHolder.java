/*
 * Holds the views of one list row made of three identical user cards and fills them from up to
 * three GeekItems. The constructor finds each card's views, sizes every card to the width and
 * height the adapter computes, and tags each card with its fixed column index. bindItems, called
 * on each getView, stamps the current row position on all three cards and shows, fills or hides
 * each one. Together the two tags let the adapter's shared click listener find the tapped item.
 */
package com.dratevik.wildbirds.modules.user.ugc.forest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.datatype.GeekItem;
import com.dratevik.wildbirds.ui.widget.roundedimage.RoundedImageView;

public class ForestViewHolder extends BaseViewHolder {

    private View firstItemView;
    private View firstItemCover;
    private RoundedImageView firstItemAvatar;
    private ImageView firstItemBadge;
    private TextView firstItemTitle;
    private TextView firstItemSubtitle;

    private View secondItemView;
    private View secondItemCover;
    private RoundedImageView secondItemAvatar;
    private ImageView secondItemBadge;
    private TextView secondItemTitle;
    private TextView secondItemSubtitle;

    private View thirdItemView;
    private View thirdItemCover;
    private RoundedImageView thirdItemAvatar;
    private ImageView thirdItemBadge;
    private TextView thirdItemTitle;
    private TextView thirdItemSubtitle;

    /**
     * coverSize is the card width and also the side of the square cover; itemHeight is the full
     * card height.
     */
    public ForestViewHolder(Context context, View convertView, View.OnClickListener clickListener, int coverSize, int itemHeight) {
        super(context, convertView);
        firstItemView = view.findViewById(R.id.eM);
        firstItemCover = view.findViewById(R.id.eP);
        firstItemAvatar = (RoundedImageView) view.findViewById(R.id.eK);
        firstItemBadge = (ImageView) view.findViewById(R.id.eN);
        firstItemTitle = (TextView) view.findViewById(R.id.eO);
        firstItemSubtitle = (TextView) view.findViewById(R.id.eL);
        secondItemView = view.findViewById(R.id.eS);
        secondItemCover = view.findViewById(R.id.eV);
        secondItemAvatar = (RoundedImageView) view.findViewById(R.id.eQ);
        secondItemBadge = (ImageView) view.findViewById(R.id.eT);
        secondItemTitle = (TextView) view.findViewById(R.id.eU);
        secondItemSubtitle = (TextView) view.findViewById(R.id.eR);
        thirdItemView = view.findViewById(R.id.eZ);
        thirdItemCover = view.findViewById(R.id.fc);
        thirdItemAvatar = (RoundedImageView) view.findViewById(R.id.eX);
        thirdItemBadge = (ImageView) view.findViewById(R.id.fa);
        thirdItemTitle = (TextView) view.findViewById(R.id.fb);
        thirdItemSubtitle = (TextView) view.findViewById(R.id.eY);

        // Each of the three cards gets the same treatment: the card is set to coverSize by
        // itemHeight, its cover to a coverSize square, and the avatar's corner radius to half of
        // coverSize. With the adapter's 304px width, the cover is 304 by 304 and the radius 152.
        ViewGroup.LayoutParams params;

        //first item
        params = firstItemView.getLayoutParams();
        params.width = coverSize;
        params.height = itemHeight;
        firstItemView.setLayoutParams(params);

        params = firstItemCover.getLayoutParams();
        params.width = coverSize;
        params.height = coverSize;
        firstItemCover.setLayoutParams(params);
        firstItemAvatar.setCornerRadius(coverSize / 2);

        //second item
        params = secondItemView.getLayoutParams();
        params.width = coverSize;
        params.height = itemHeight;
        secondItemView.setLayoutParams(params);

        params = secondItemCover.getLayoutParams();
        params.width = coverSize;
        params.height = coverSize;
        secondItemCover.setLayoutParams(params);
        secondItemAvatar.setCornerRadius(coverSize / 2);

        //third item
        params = thirdItemView.getLayoutParams();
        params.width = coverSize;
        params.height = itemHeight;
        thirdItemView.setLayoutParams(params);

        params = thirdItemCover.getLayoutParams();
        params.width = coverSize;
        params.height = coverSize;
        thirdItemCover.setLayoutParams(params);
        thirdItemAvatar.setCornerRadius(coverSize / 2);

        //bind click listener
        firstItemView.setOnClickListener(clickListener);
        // A card's column index tag never changes, so it is set once here; the row tag changes
        // with recycling and is set in bindItems.
        firstItemView.setTag(R.id.oa, 0);
        secondItemView.setOnClickListener(clickListener);
        secondItemView.setTag(R.id.oa, 1);
        thirdItemView.setOnClickListener(clickListener);
        thirdItemView.setTag(R.id.oa, 2);
    }

    public void bindItems(GeekItem item0, GeekItem item1, GeekItem item2, int position) {
        // Row tags are set before the null checks, so hidden cards also carry the current row, and
        // a recycled row never reports the position it showed before.
        firstItemView.setTag(R.id.ob, position);
        secondItemView.setTag(R.id.ob, position);
        thirdItemView.setTag(R.id.ob, position);
        //first item
        if (item0 == null) {
            // A null item hides its card with GONE, which is how a short last row shows only one
            // or two cards.
            firstItemView.setVisibility(View.GONE);
        } else {
            firstItemView.setVisibility(View.VISIBLE);
            // Avatar images show placeholder bk until loaded; the title takes shortNickName and
            // the subtitle personSignature.
            loadImage(item0.facePicUrl).placeholder(R.drawable.bk).into(firstItemAvatar);
            firstItemTitle.setText(item0.shortNickName);
            firstItemSubtitle.setText(item0.personSignature);
            // The badge is shown only when the user has a highlightMedal, whose mediaUrl is loaded
            // with placeholder bm. Otherwise it is hidden, so a recycled card does not keep a
            // previous user's badge.
            if (item0.highlightMedal == null) {
                firstItemBadge.setVisibility(View.GONE);
            } else {
                firstItemBadge.setVisibility(View.VISIBLE);
                loadImage(item0.highlightMedal.mediaUrl).placeholder(R.drawable.bm).into(firstItemBadge);
            }
        }
        //second item
        if (item1 == null) {
            // The second and third cards follow the same rules as the first, each with its own
            // views.
            secondItemView.setVisibility(View.GONE);
        } else {
            secondItemView.setVisibility(View.VISIBLE);
            loadImage(item1.facePicUrl).placeholder(R.drawable.bk).into(secondItemAvatar);
            secondItemTitle.setText(item1.shortNickName);
            secondItemSubtitle.setText(item1.personSignature);
            if (item1.highlightMedal == null) {
                secondItemBadge.setVisibility(View.GONE);
            } else {
                secondItemBadge.setVisibility(View.VISIBLE);
                loadImage(item1.highlightMedal.mediaUrl).placeholder(R.drawable.bm).into(secondItemBadge);
            }
        }
        //third item
        if (item2 == null) {
            thirdItemView.setVisibility(View.GONE);
        } else {
            thirdItemView.setVisibility(View.VISIBLE);
            loadImage(item2.facePicUrl).placeholder(R.drawable.bk).into(thirdItemAvatar);
            thirdItemTitle.setText(item2.shortNickName);
            thirdItemSubtitle.setText(item2.personSignature);
            if (item2.highlightMedal == null) {
                thirdItemBadge.setVisibility(View.GONE);
            } else {
                thirdItemBadge.setVisibility(View.VISIBLE);
                loadImage(item2.highlightMedal.mediaUrl).placeholder(R.drawable.bm).into(thirdItemBadge);
            }
        }
    }
}
