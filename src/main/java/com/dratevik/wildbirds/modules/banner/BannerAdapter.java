/*
 * Feeds an endlessly scrolling banner strip. The item list is reported as a count far larger than
 * its size, and each position maps back onto the list by modulo, so the pager can keep scrolling
 * forward. Each page is an image loaded through the shared Picasso instance. A tap looks the item
 * up by its stored list index, records a tracking event with that index, and opens the item's
 * action URL through an ACTION_VIEW intent; a toast is shown if that throws. onDestroy empties and
 * drops the list.
 */
package com.dratevik.wildbirds.modules.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.banner.WbMsgBannerItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends BaseAdapter {
	private static final String TAG = "BannerAdapter";
	private static final int HORIZONTAL_MAGIN = 10;
	protected List<WbMsgBannerItemDO> mItems;

    private Picasso mPicasso;
	protected Activity mContext;
    private String mPageName;
    private int mSize;

	public BannerAdapter(Activity context) {
        // Picasso is fetched from the shared service proxy under the "picasso" key, not created
        // here.
        this.mPicasso = (Picasso)ServiceProxyFactory.getBaseProxy().getProxy("picasso");
		this.mContext = context;
	}

	public void setItems(List<WbMsgBannerItemDO> items) {
		this.mItems = items;
        // mSize caches the list size for getCount, getItem and getView. Changes made to the list
        // afterwards are not seen until setItems is called again.
        mSize = mItems == null ? 0 : mItems.size();
		notifyDataSetChanged();
	}

	public String getPageName() {
		return mPageName;
	}

	public void setPageName(String pageName) {
		this.mPageName = pageName;
	}

	public int getCount() {
		// With two or more items the count is 2000 times the size, so 3 banners give 6000
		// positions. A single banner gives a count of 1 and is not repeated.
		return mItems == null ? 0 : (mSize > 1 ? mSize * 2000 : mSize);
	}
	
	public WbMsgBannerItemDO getItem(int position){
		// With 3 banners, position 4001 maps to item 4001 % 3 = 2.
		return (mItems == null || mSize == 0) ? null : mItems.get(position % mSize);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		if (null == convertView) {
            // Inflated with no parent. The ViewHolder tag is attached only here, and recycled
            // views reuse it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cp,
            		null);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
        }
        // With no items the bare view is returned, without an image, id or click listener.
        if(mSize == 0){
            return convertView;
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        int index = position % mSize;
        // Stores the list index rather than the raw position, so the click handler's getItem call
        // and the tracked index both refer to the list entry.
        holder.position = index;
        

        if (mItems != null && mItems.size() > 0 && index < mItems.size()) {
            if (mItems.get(index) != null) {
                updateImageView(convertView, mItems.get(index).bannerPictureUrl);
            }
        }

        convertView.setId(position);
        convertView.setOnClickListener(mOnClickListener);
        return convertView;
	}

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            int position = holder.position;
            WbMsgBannerItemDO item = getItem(position);
            if(item != null){
                Map<String, String> params = new HashMap<String, String>();
                // The tracked index is the list index from the holder, 0 to size-1, not the
                // scrolling position.
                params.put("index", String.valueOf(position));
                StaUtils.trackPageEventWithParams(getPageName(), "headerBanner", params);
                
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Any Throwable from parsing the URL or starting the activity, including when
                    // no activity handles it, is logged and answered with an upgrade toast.
                    intent.setData(Uri.parse(item.actionUrl));
                    mContext.startActivity(intent);
                } catch (Throwable t) {
                    WBLog.logException(t);
                    UiUtils.showToast(mContext, "您的版本不支持该功能，请升级", Toast.LENGTH_LONG);
                }
            }
        }
    };

	protected void updateImageView(View parentView, String urlString) {
        if (parentView == null || TextUtils.isEmpty(urlString)) {
            return;
        }
        urlString = urlString.trim();
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        // The inflated root view itself is cast to ImageView, so the layout's root must be an
        // ImageView.
        mPicasso.load(urlString).into((ImageView)parentView);
	}

    /**
     * Lifecycle hooks that BannerController calls; onResume and onStop do nothing.
     */
    public void onResume() {

    }

    public void onStop() {

    }

    /**
     * Clears the list passed to setItems in place, which also empties it for any other holder of
     * that same list.
     */
    public void onDestroy() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    class ViewHolder {
		int position;
	}


}
