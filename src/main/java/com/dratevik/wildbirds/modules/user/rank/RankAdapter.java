/*
 * Adapts the ranked user list for the ListView, binding each row through a reused RankViewHolder.
 * The row whose nickname equals the logged-in user's nickname is highlighted. setUsers replaces
 * the whole list and refreshes the view.
 */
package com.dratevik.wildbirds.modules.user.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.common.api.login.WbMsgLoginDO;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.StringUtil;

import java.util.List;

public class RankAdapter extends BaseAdapter {
    private Context mContext;
    private List<WbMsgUserItemDO> mUsers;
    private UserInfoManager mUserInfoManager;

    public RankAdapter(Context context) {
        mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getService("user_info");
        this.mContext = context;
    }

    public void setUsers(List<WbMsgUserItemDO> users) {
        // Stores the caller's list reference as is and redraws; a null list makes getCount return
        // 0.
        mUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public WbMsgUserItemDO getItem(int position) {
        // Returns null only when no list is set; otherwise an out-of-range position goes straight
        // to List.get.
        return mUsers != null ? mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // With no list set, the row is still built, but getItem returns null, so nothing is bound;
        // positions past the list return convertView unchanged.
        if (mUsers == null || position < mUsers.size()) {// 获取非footer的item
            view = getRankView(convertView, position);
        } else {
            view = convertView;
        }
        return view;
    }

    private View getRankView(View convertView, int position) {
        RankViewHolder viewHolder;
        View rankView;
        // New rows inflate the layout and keep their holder in the view tag; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            rankView = View.inflate(mContext, R.layout.cn, null);
            viewHolder = new RankViewHolder(mContext, rankView);
            rankView.setTag(viewHolder);
        } else {
            rankView = convertView;
            viewHolder = (RankViewHolder) rankView.getTag();
        }
        WbMsgLoginDO loginInfo = mUserInfoManager.getLoginInfo();
        WbMsgUserItemDO userItem = getItem(position);
        if (userItem != null) {
            // Login info is read again for every row, so a change in login state shows on the next
            // redraw.
            viewHolder.bindData(userItem, loginInfo != null && !StringUtil.isBlank(loginInfo.nickName) && loginInfo.nickName.equals(userItem.nickName), position);
        }
        return rankView;
    }
}
