/*
 * Fills one live-broadcast card in a list. The constructor finds the child views once, sizes the
 * card to the given width and height, and points the subscribe and share buttons at one shared
 * click listener, tagging each with an action string under R.id.oa. bindItem runs for each
 * position: it re-tags both buttons with the position, and tags the share button with the cover
 * ImageView, so the shared listener can tell which item and which action was tapped. It then
 * styles the badge, cover, title and buttons by liveStatus and loads the cover image.
 */
package com.dratevik.wildbirds.modules.video.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseViewHolder;
import com.dratevik.wildbirds.modules.video.live.api.LiveItem;
import com.dratevik.wildbirds.ui.view.IconFontTextView;

public class LiveViewHolder extends BaseViewHolder {

    private View cardView;
    private ImageView coverImage;
    private TextView statusText;
    private TextView titleText;
    private View statusBadge;
    private IconFontTextView subscribeButton;
    private View shareButton;

    /**
     * The card view must already have layout params, for example from being inflated with a
     * parent, because they are edited in place and set back.
     */
    public LiveViewHolder(Context context, View view, int width, int height, View.OnClickListener onClickListener) {
        super(context, view);

        cardView = view.findViewById(R.id.hY);
        statusText = (TextView) view.findViewById(R.id.ib);
        statusBadge = view.findViewById(R.id.ia);
        coverImage = (ImageView) view.findViewById(R.id.hX);
        titleText = (TextView) view.findViewById(R.id.id);
        subscribeButton = (IconFontTextView) view.findViewById(R.id.ic);
        shareButton = view.findViewById(R.id.hZ);

        subscribeButton.setOnClickListener(onClickListener);
        subscribeButton.setTag(R.id.oa, "subscribe");

        shareButton.setOnClickListener(onClickListener);
        shareButton.setTag(R.id.oa, "share");

        // 设置大小
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cardView.setLayoutParams(layoutParams);
    }

    public void bindItem(LiveItem item, int position) {

        // These tags are rewritten on every bind because a holder is reused for different
        // positions.
        subscribeButton.setTag(R.id.ob, position);
        shareButton.setTag(R.id.ob, position);
        shareButton.setTag(R.id.nY, coverImage);

        // Cases 0 to 2 each reset the badge, cover alpha, title colours and button visibility, so
        // a reused card does not keep another status's look. Any other value hides the badge and
        // both buttons.
        switch (item.liveStatus) {
            case 0: // 观看
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setBackgroundResource(R.drawable.dc);
                statusText.setText("直播中");

                coverImage.setAlpha(1.0f);
                titleText.setBackgroundResource(R.color.cK);
                titleText.setTextColor(context.getResources().getColor(R.color.aa));

                shareButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.GONE);
                break;
            case 1: // 订阅
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setBackgroundResource(R.drawable.dd);
                // An upcoming item shows its displayStartDate in the badge instead of a fixed
                // label.
                statusText.setText(item.displayStartDate);

                coverImage.setAlpha(1.0f);
                titleText.setBackgroundResource(R.color.cK);
                titleText.setTextColor(context.getResources().getColor(R.color.aa));

                shareButton.setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.VISIBLE);
                // The subscribed flag picks both the button's background and its label. The
                // unsubscribed label is the cc string followed by a space and the subscribe text.
                if (item.subscribed) {
                    subscribeButton.setBackgroundResource(R.drawable.df);
                    subscribeButton.setText("取消订阅");
                } else {
                    subscribeButton.setBackgroundResource(R.drawable.de);
                    subscribeButton.setText(context.getString(R.string.cc) + " 订阅");
                }
                break;
            case 2: // END
                statusBadge.setVisibility(View.VISIBLE);
                statusBadge.setBackgroundResource(R.drawable.db);
                statusText.setText("直播结束");

                // An ended item dims the cover to 60% opacity and swaps the title colours, so cK
                // becomes the text colour instead of the background.
                coverImage.setAlpha(0.6f);
                titleText.setBackgroundResource(R.color.g);
                titleText.setTextColor(context.getResources().getColor(R.color.cK));

                shareButton.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
            default: // 未知
                statusBadge.setVisibility(View.GONE);

                shareButton.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                break;
        }
        // The cover is loaded for every status, and the placeholder shows until the image arrives.
        loadImage(item.coverImageUrl)
                .placeholder(R.drawable.bm)
                .into(coverImage);

        titleText.setText(item.title);
    }

}
