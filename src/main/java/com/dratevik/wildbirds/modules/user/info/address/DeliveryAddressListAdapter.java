/*
 * Backs the address ListView with a list passed to setItems and kept by reference, plus an
 * edit-mode flag that the activity toggles. Each row reuses its view and the
 * DeliveryAddressListViewHolder stored in that view's tag, and the holder draws the row from the
 * item and the current mode. Changes to the items or the mode appear only after the caller invokes
 * notifyDataSetChanged.
 */
package com.dratevik.wildbirds.modules.user.info.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.mvc.IController;
import com.dratevik.wildbirds.datatype.AddressItem;

import java.util.List;

/**
 * @腳本說明: 收货地址列表
 */
public class DeliveryAddressListAdapter extends BaseAdapter {
    
    private Context mContext;
    private IController mController;// 控制器
    private List<AddressItem> mItems;
    private boolean isEditMode;
    
    public DeliveryAddressListAdapter(Context ctx){
        this.mContext = ctx;
    }
    
    public void setController(IController controller){
        this.mController = controller;
    }
    
    public void setItems(List<AddressItem> items){
        this.mItems = items;
    }
    
    public void setEditMode(boolean mode){
        this.isEditMode = mode;
    }
    
    public boolean isEditMode(){
        return this.isEditMode;
    }
    
    public List<AddressItem> getItems(){
        return this.mItems;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows appear before setItems is called.
        return this.mItems == null ? 0 : this.mItems.size();
    }

    @Override
    public AddressItem getItem(int position) {
        // Positions at or past the count return null instead of throwing.
        return position < this.getCount() ? this.mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position outside the list returns convertView unbound.
        if(position < this.mItems.size()){
            DeliveryAddressListViewHolder viewHolder;
            // A new row is inflated once and its holder saved in the tag; recycled rows reuse that
            // holder instead of looking up their views again.
            if(convertView == null){
                convertView = View.inflate(this.mContext, R.layout.au, null);
                viewHolder = new DeliveryAddressListViewHolder(this.mContext, convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (DeliveryAddressListViewHolder) convertView.getTag();
            }
            
            viewHolder.bindItem(this.getItem(position), position, this.isEditMode);
        }
        
        return convertView;
    }
}
