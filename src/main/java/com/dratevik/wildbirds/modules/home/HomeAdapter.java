/*
 * List adapter for the home feed, whose items wrap HomeUIItem data for either a goods card or an
 * information card. getView picks the card type from itemType. It reuses the holder tagged on
 * convertView or inflates and tags a new one, then binds the goods or information. Goods-card
 * controls share one click listener. It reads the item position and an action tag off the clicked
 * view and sends one of three event codes to the controller from setController, together with the
 * goods item and position.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListBaseAdapter;
import com.dratevik.wildbirds.ui.viewholder.GoodsCardViewHolder;
import com.dratevik.wildbirds.ui.viewholder.InformationCardViewHolder;

public class HomeAdapter extends WBListBaseAdapter
{
    /**
     * Event codes passed to processMessage, so the controller can tell a comment, support or
     * favourites click apart.
     */
    public static final int EVENT_COMMENT_CLICKED = 1000;
    public static final int EVENT_SUPPORT_CLICKED = 1001;
    public static final int EVENT_FAVORITES_CLICKED = 1002;

    private Context mContext;

    public HomeAdapter(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * Null until setController is called; while it is null, clicks are ignored.
     */
    IController mController;
    public void setController(IController controller){
        mController = controller;
    }

    @Override
    protected ViewHolder view2Holder(View view, int viewType)
    {
        return null;
    }

    @Override
    protected void bindView(ViewHolder holder, WBItem item, int position)
    {
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(mController != null)
            {
                // The clicked view must carry its position as an Integer tag; views without one
                // send nothing.
                Object objPosition = v.getTag(R.id.ch);
                if(objPosition != null)
                {
                    int position = (Integer)objPosition;
                    WBItem item = getItem(position);
                    // The cast assumes the item wraps a HomeUIItem; an information row has null
                    // goods, so nothing is sent for it.
                    GoodsItem goodsItem = ((HomeUIItem)item.getData()).goods;
                    if(goodsItem != null)
                    {
                        // A tag other than the three known strings sends nothing.
                        String tag = (String)v.getTag(R.id.cg);
                        if("comment".equals(tag))
                        {
                            mController.processMessage(EVENT_COMMENT_CLICKED, goodsItem, position);
                        }else if("support".equals(tag))
                        {
                            mController.processMessage(EVENT_SUPPORT_CLICKED, goodsItem, position);
                        }else if("favorites".equals(tag))
                        {
                            mController.processMessage(EVENT_FAVORITES_CLICKED, goodsItem, position);
                        }
                    }
                }
            }
        }
    };

    private static final int VIEW_TYPE_GOODS = 0;
    private static final int VIEW_TYPE_INFOMATION = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position)
    {
        // itemType 0 maps to the goods card and 1 to the information card; any other value falls
        // back to the base class type.
        HomeUIItem item = (HomeUIItem)getItem(position).getData();
        switch(item.itemType)
        {
            case 0:
                return VIEW_TYPE_GOODS;
            case 1:
                return VIEW_TYPE_INFOMATION;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions at or past the data size return convertView unchanged.
        if(position < mData.size())
        {
            View contentView = null;
            int viewType = getItemViewType(position);
            switch(viewType)
            {
                case VIEW_TYPE_GOODS:
                    contentView = getGoodsCardView(convertView, position);
                    break;
                case VIEW_TYPE_INFOMATION:
                    contentView = getInfomationCardView(convertView, position);
                    break;
                // Any other view type leaves contentView null, and that null is returned.
                default:
                    break;
            }
            return contentView;
        }

        return convertView;
    }

    private View getGoodsCardView(View convertView, int position)
    {
        GoodsCardViewHolder holder;
        // Reusing the tagged holder relies on the list passing back only views of the same type,
        // which holds because getViewTypeCount and getItemViewType report the two card types.
        if(convertView == null)
        {
            convertView = View.inflate(mContext, R.layout.A, null);
            // Goods cards get the shared click listener, while information cards get null, so
            // their clicks never reach the controller.
            holder = new GoodsCardViewHolder(mContext, convertView, mOnClickListener);
            convertView.setTag(holder);
        }else
        {
            holder = (GoodsCardViewHolder)convertView.getTag();
        }

        HomeUIItem item = (HomeUIItem)getItem(position).getData();
        holder.bind(item.goods, position, getTag());
        return convertView;
    }

    private View getInfomationCardView(View convertView, int position)
    {
        InformationCardViewHolder holder;
        if(convertView == null)
        {
            convertView = View.inflate(mContext, R.layout.F, null);
            holder = new InformationCardViewHolder(mContext, convertView, null);
            convertView.setTag(holder);
        }else
        {
            holder = (InformationCardViewHolder)convertView.getTag();
        }

        HomeUIItem item = (HomeUIItem)getItem(position).getData();
        holder.bind(item.information, position, getTag());
        return convertView;
    }
}
