package com.dratevik.wildbirds.modules.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of PlayVideoActivity: the same view as VideoPlayerActivity's.
 */
public class VideoView extends com.dratevik.wildbirds.modules.video.player.VideoView {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
