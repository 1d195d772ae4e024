package com.dratevik.wildbirds.modules.video.player.ijk.widget;

/**
 * Told when IjkVideoControllerView shows or hides its controls.
 */
public interface OnIjkVideoControllerListener {
    void onShown();

    void onHidden();
}
