/*
 * Caches the text and indicator views of one address row and fills them from an AddressItem. Only
 * item.checked decides the default marker, and only outside edit mode.
 */
package com.dratevik.wildbirds.modules.user.info.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.datatype.AddressItem;

/**
 * @腳本說明: 收货地址列表ViewHolder
 */
public class DeliveryAddressListViewHolder {
    private TextView nameView;// 收件人姓名
    private TextView phoneView;// 收件人电话
    private TextView addressView;// 收件人地址
    private View defaultView;// 默认收货地址提示
    private View editModeView;// 编辑模式view
    
    private Context context;
    private View itemView;
    
    public DeliveryAddressListViewHolder(Context ctx, View itemView){
        this.context = ctx;
        this.itemView = itemView;
        // Views are looked up once per inflated row and reused on every later bind.
        this.nameView = (TextView) this.itemView.findViewById(R.id.cn);
        this.phoneView = (TextView) this.itemView.findViewById(R.id.cm);
        this.addressView = (TextView) this.itemView.findViewById(R.id.cl);
        this.defaultView = this.itemView.findViewById(R.id.co);
        this.editModeView = this.itemView.findViewById(R.id.ck);
    }
    
    public void bindItem(AddressItem item, int position, boolean isEditMode){
        this.nameView.setText(item.deliveryName);
        this.phoneView.setText(item.deliveryMobile);
        this.addressView.setText(item.deliveryAddress);
        
        // Outside edit mode the edit view is hidden and the default marker follows item.checked.
        // In edit mode the edit view is shown and the marker is always hidden, even on the default
        // address.
        if(!isEditMode){
            this.editModeView.setVisibility(View.GONE);// 非编辑模式下隐藏
            if(item.checked){// 默认地址
                this.defaultView.setVisibility(View.VISIBLE);
            }else{
                this.defaultView.setVisibility(View.GONE);
            }
        }else{
            this.editModeView.setVisibility(View.VISIBLE);
            this.defaultView.setVisibility(View.GONE);
        }
    }
}
