/*
 * Image view that cycles through a list of image URLs, showing a new one every five seconds
 * through Picasso while preloading the next into an off-screen ImageView. updateImgUrls supplies
 * the list, startPreview resets to the first image and starts the loop, and stopPreview halts it.
 * Detaching from the window destroys the handler and cancels the pending preload.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;

import java.util.List;

public class LooperPreviewImageView extends ImageView {

    private static final int DURATION = 5000;

    private Context mContext;
    SafeHandler mHandler;

    Picasso mPicasso = (Picasso) ServiceProxyFactory.getBaseProxy().getProxy("picasso");
    ImageView mCacheImageView;

    private List<String> mImgUrls;
    private String mPageKey;

    int mIndex = 0;

    /**
     * Each tick shows the image at mIndex, advances the index and preloads the following image, so
     * it is likely cached by the time it is shown five seconds later.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String url = getUrl(mIndex);
            mPicasso.load(url).placeholder(R.drawable.bm).into(LooperPreviewImageView.this);
            mIndex ++;
            // preload the next image into the cache view
            url = getUrl(mIndex);
            mPicasso.load(url).into(mCacheImageView, mCallback);
            mHandler.postDelayed(this, DURATION);
        }
    };

    Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            // A failed preload steps the index back: with three URLs, url0 is shown, url1 fails,
            // and the next tick shows url0 again and retries url1.
            mIndex --;
        }
    };

    public LooperPreviewImageView(Context context) {
        super(context);
        init(context);
    }

    public LooperPreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LooperPreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.destroy();
        mPicasso.cancelRequest(mCacheImageView);
    }

    private void init(Context context) {
        mContext = context;
        mHandler = new SafeHandler();
        mCacheImageView = new ImageView(mContext);
    }

    public void updateImgUrls(List<String> imgUrls) {
        mImgUrls = imgUrls;
    }

    public void startPreview() {
        mIndex = 0;
        // Old callbacks and any pending preload are removed first, so a restart does not leave a
        // second loop running.
        mHandler.removeCallbacks(mRunnable);
        mPicasso.cancelRequest(mCacheImageView);
        if (mImgUrls != null && !mImgUrls.isEmpty()) {
            mHandler.post(mRunnable);
        }
    }

    public void stopPreview() {
        mIndex = 0;
        mHandler.removeCallbacks(mRunnable);
        mPicasso.cancelRequest(mCacheImageView);
    }

    final String getUrl(int index) {
        String imgUrl = null;
        if (mImgUrls != null && !mImgUrls.isEmpty()) {
            // The index wraps with modulo, so with 3 URLs index 4 yields the second; a null or
            // empty list gives null.
            index %= mImgUrls.size();
            imgUrl = mImgUrls.get(index);
        }
        return imgUrl;
    }

    public String getPageKey() {
        return mPageKey;
    }

    public void setPageKey(String pageKey) {
        mPageKey = pageKey;
    }
}
