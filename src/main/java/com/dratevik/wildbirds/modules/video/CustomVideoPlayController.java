package com.dratevik.wildbirds.modules.video;

import android.content.Context;
import android.util.AttributeSet;

import com.dratevik.wildbirds.modules.video.player.CustomVideoPlayerController;

/**
 * The controller of PlayVideoActivity: the same controls as VideoPlayerActivity's.
 */
public class CustomVideoPlayController extends CustomVideoPlayerController {
    public CustomVideoPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
