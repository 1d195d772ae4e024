/*
 * Backs an adapter view with one square image cell for each Addon in the given list, showing that
 * Addon's image resource. Cells are inflated once, sized to the shared WIDTH and recycled through
 * an EffectHolder kept in the view's tag, so later binds only swap the image.
 */
package com.dratevik.wildbirds.testentry.testcase.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.ui.view.sticker.model.Addon;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.List;

public class StickerAdapter extends BaseAdapter {
    private List<Addon> filterUris;
    private Context mContext ;
    /**
     * Computed once when the class loads, so the application context must already be available
     * then. It is screen height minus screen width, minus 116dp, the aY dimension and the status
     * bar, plus 12dp; for example, 1920 high, 1080 wide, density 3 and a 72px status bar give
     * 1920-1080-348-aY-72+36 = 456-aY pixels.
     */
    private static final int WIDTH = UiUtils.getScreenHeight() - UiUtils.getScreenWidth()
            - UiUtils.dip2px(116.0F) - WBApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.aY)
            - UiUtils.getStatusBarHeight() + UiUtils.dip2px(12.0F);

    public StickerAdapter(Context mContext, List<Addon> filterUris) {
        this.filterUris = filterUris;
        this.mContext = mContext ;
    }

    @Override
    public int getCount() {
        return filterUris.size();
    }

    @Override
    public Object getItem(int position) {
        return filterUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder = null ;
        // Only freshly inflated cells are sized, because recycled ones already carry WIDTH by
        // WIDTH and that value never changes.
        if(convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.bU, null) ;
            View content = convertView.findViewById(R.id.jt) ;
            ViewGroup.LayoutParams params = content.getLayoutParams() ;
            params.width = WIDTH ;
            params.height = WIDTH ;
            content.setLayoutParams(params);
            holder = new EffectHolder() ;
            holder.image = (ImageView) convertView.findViewById(R.id.cu) ;
            convertView.setTag(holder) ;
        } else {
            holder = (EffectHolder) convertView.getTag() ;
        }
        return showItem(convertView, holder, (Addon) getItem(position));
    }

    private View showItem(View convertView, EffectHolder holder, Addon addon) {

        holder.image.setImageResource(addon.getImageResId());

        return convertView;
    }

    class EffectHolder {
        ImageView image;
    }
}
