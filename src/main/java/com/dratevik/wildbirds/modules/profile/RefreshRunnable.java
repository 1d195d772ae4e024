package com.dratevik.wildbirds.modules.profile;

class RefreshRunnable implements Runnable {
    final UserInfoDataListener listener;

    RefreshRunnable(UserInfoDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only nickname, level and coin are redrawn; the avatar and badge stay as they are.
        listener.fragment.refreshNickname();
        listener.fragment.refreshLevelAndCoin();
    }
}
