package com.dratevik.wildbirds.modules.profile;

import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.WbMsgUserItemDO;

/**
 * Applies the async user info reply to the fragment's user info manager.
 */
class UserInfoDataListener implements OnDataReceivedListener {

    final ProfileFragment fragment;

    UserInfoDataListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataReceived(int resultCode, int fromCache, Object... data) {
        // Ignores replies that arrive once the fragment has no activity or the activity is
        // finishing.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        if (resultCode == 0) {
            if (data != null && data.length > 0) {
                WbMsgUserItemDO res = (WbMsgUserItemDO) data[0];
                fragment.userInfoManager.updateUserInfo(res);
            }
        }

        // Posted even on failure or empty data, so the page redraws from current manager state.
        fragment.handler.post(new RefreshRunnable(this));
    }
}
