/*
 * Fills a recommended-KOL header card with the latest KOL fetched over the API. loadLatestKol
 * sends a GetLatestKolHelper through ApiHandler. The reply lands in dataListener, which stores the
 * item in kolItem and posts refreshTask through the handler, which applies it to the views.
 * refreshTask shows and fills the card only for an item of type 7 and hides the whole root view
 * otherwise. Header taps open the item's detail page and bg image taps open the author's user
 * page; both do nothing until an item has arrived.
 */
package com.dratevik.wildbirds.modules.user.kol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.datatype.KolItem;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.kol.GetLatestKolHelper;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.utils.UiUtils;

public class RecommendKolController extends BaseController implements View.OnClickListener {
    View rootView;

    View headerView;
    ImageView headImage;
    ImageView bgImage;
    ImageView badgeImage;

    TextView nameText;

    TextView descText;

    /**
     * Obtained from the service proxy under the name "picasso" when the controller is created.
     */
    Picasso picasso = (Picasso) ServiceProxyFactory.getBaseProxy().getService("picasso");

    /**
     * Passed to StaUtils as the page name when a header tap is tracked. It stays null until
     * setPageTag is called.
     */
    private String pageTag;

    KolItem kolItem;


    SafeHandler handler;

    public RecommendKolController(Context context, View rootView) {
        super(context);
        // The views and the handler must both exist before loadLatestKol is called, because its
        // reply posts through the handler and refreshTask writes to the views.
        bindViews(rootView);
        handler = new SafeHandler();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Only headerView and bgImage get click listeners, and onClick dispatches on their ids R.id.ln
     * and R.id.lj.
     */
    private void bindViews(View view) {
        rootView = view;

        headerView = rootView.findViewById(R.id.ln);

        headImage = (ImageView) rootView.findViewById(R.id.lm);
        bgImage = (ImageView) rootView.findViewById(R.id.lj);
        badgeImage = (ImageView) rootView.findViewById(R.id.li);

        nameText = (TextView) rootView.findViewById(R.id.lo);
        descText = (TextView) rootView.findViewById(R.id.lk);

        headerView.setOnClickListener(this);
        bgImage.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
        {
            handler.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ln: {
                StaUtils.trackPageEvent(getPageTag(), "KOLHeaderItem");
                openDetail();
                break;
            }
            case R.id.lj: {
                openUserPage();
                break;
            }
        }
    }

    private void openDetail() {
        if (kolItem != null) {
            DetailActivity.gotoDetail(mContext, kolItem);
        }
    }

    private void openUserPage() {
        if (kolItem != null)
        {
            UserpageActivity.gotoPage(mContext, kolItem.userName, kolItem.author);
        }
    }

    public void loadLatestKol() {
        GetLatestKolHelper latestKolHelper = new GetLatestKolHelper();
        latestKolHelper.setOnDataReceivedListener(dataListener);
        new ApiHandler().send("requestGetLatestKolHelper", latestKolHelper);
    }


    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(int resultCode, int subCode, Object... replyValues) {
            try {
                // Cleared first, so a reply with no values, or a first value that is not a KolItem
                // (the ClassCastException is caught below), leaves the card hidden on refresh.
                kolItem = null;
                if (replyValues != null && replyValues.length > 0) {
                    kolItem = (KolItem) replyValues[0];
                }
            } catch (Throwable e) {
                kolItem = null;
            }
            // The refresh always runs, even when no item arrived, so a failed load hides a card
            // that was shown before.
            handler.post(refreshTask);
        }
    };
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (kolItem != null && kolItem.type == 7) {
                rootView.setVisibility(View.VISIBLE);
                //设置高度
                int width = UiUtils.getScreenWidth();
                // Integer arithmetic keeps a 640:480 shape; for example, 720 px wide gives 540 px
                // high.
                int height = width * 480 / 640;

                ViewGroup.LayoutParams lpHeader = headerView.getLayoutParams();
                lpHeader.width = width;
                lpHeader.height = height;
                headerView.setLayoutParams(lpHeader);

                // The cover picture goes into headImage and the face picture into bgImage, each
                // with its own placeholder while loading.
                picasso.load(kolItem.coverPicUrl).placeholder(R.drawable.bm)
                        .into(headImage);
                picasso.load(kolItem.facePicUrl).placeholder(R.drawable.bk)
                        .into(bgImage);

                // The official badge takes priority over the medal badge. The badge is hidden only
                // when neither applies.
                if (kolItem.isOfficialItem())
                {
                    badgeImage.setVisibility(View.VISIBLE);
                    badgeImage.setImageResource(R.drawable.cK);
                }
                else if (kolItem.medalList != null && !kolItem.medalList.isEmpty())
                {
                    badgeImage.setVisibility(View.VISIBLE);
                    badgeImage.setImageResource(R.drawable.cL);
                }
                else
                {
                    badgeImage.setVisibility(View.GONE);
                }
                nameText.setText(kolItem.title);
                descText.setText(kolItem.introduction);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    };

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }
}
