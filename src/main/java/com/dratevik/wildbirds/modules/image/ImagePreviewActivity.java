/*
 * Shows a swipeable full-screen gallery of the images whose URLs arrive in the "urls" intent
 * extra. Each page inflates a TouchImageView and loads its URL with Picasso, passing a
 * LoadImgCallback that reports through mHandler to mCallback. When the handler gets message 1, it
 * shows a load-failure toast and closes the screen if there is only one image. Tapping an image
 * forwards code 101 to processMessage.
 */
package com.dratevik.wildbirds.modules.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.UrlUtils;
import com.dratevik.wildbirds.utils.picasso.LoadImgCallback;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity{
    private Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy(
            "picasso");

    ArrayList<String> mUrls;
    private ExtendedViewPager mViewPager;
    private SafeHandler mHandler;
    private LoadImgCallback mLoadImgCallback;

    /**
     * Returns false in every case, so the handler's own handleMessage still runs after this
     * callback.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are ignored, so no toast or
            // second finish call happens.
            if (isFinishing()) {
                return false;
            }
            switch (msg.what) {
                case 1: {
                    UiUtils.showToast(ImagePreviewActivity.this, "图片加载失败", Toast.LENGTH_LONG);
                    // A failed load closes a single-image preview, because there is nothing else
                    // to show; with several URLs the pager stays open.
                    if (mUrls.size() <= 1) {
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gJ: {
                    processMessage(101);
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected String getPageName() {
        return "ImagePreview";
    }

    /**
     * Does nothing when the context is null or the list is null or empty, so the activity is never
     * started without URLs.
     */
    public static void gotoPage(Context context, ArrayList<String> urls) {
        if (context != null && urls != null && !urls.isEmpty()) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putStringArrayListExtra("urls", urls);
            context.startActivity(intent);
        }
    }

    /**
     * A single URL is used only if it is not blank and UrlUtils.isHttpUrl accepts it; it is then
     * wrapped in a one-element list.
     */
    public static void gotoPage(Context context, String url) {
        if (context != null && !StringUtil.isBlank(url) && UrlUtils.isHttpUrl(url)) {
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(url);
            gotoPage(context, urls);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);
        // The handler and the callback are created before the URLs are checked, so mHandler is
        // never null in onDestroy, even after an early finish.
        mHandler = new SafeHandler(mCallback);
        mLoadImgCallback = new LoadImgCallback(mHandler);
        Intent data = getIntent();
        mUrls = data.getStringArrayListExtra("urls");

        // A missing or empty extra finishes the activity before the pager is looked up, so
        // mViewPager stays null in that case.
        if (mUrls == null || mUrls.isEmpty()) {
            finish();
            return;
        }

        mViewPager = (ExtendedViewPager) findViewById(R.id.gK);
        mViewPager.setAdapter(new MyAdapter(this));
    }

    @Override
    protected void onDestroy() {
        mHandler.destroy();
        super.onDestroy();
    }

    class MyAdapter extends PagerAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mUrls == null ? 0 : mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        public View createPageView(ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container by hand below, as
            // PagerAdapter requires.
            View view = View.inflate(context, R.layout.bj, null);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.gJ);
            imageView.setOnClickListener(mOnClickListener);

            String url = mUrls.get(position);
            // Requests are tagged with the page key, and NO_CACHE skips the memory-cache lookup,
            // so each page built again loads its image again.
            mPicasso.load(url).tag(getPageKey())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageView, mLoadImgCallback);

            container.addView(view);
            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
