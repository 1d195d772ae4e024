/*
 * Plays a video from this app's package in a looping VideoView and leaves for main or login when
 * the view with id gk is tapped or the player reports an error. If setup throws, it falls back to
 * the default splash. onCompletion restarts the same player so the video repeats. isPaused links
 * onPause and onResume, so playback only restarts when this page paused it.
 */
package com.dratevik.wildbirds.modules.guide;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.modules.video.player.VideoView;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * 引导视频页
 *
 */
public class GuideVideoActivity extends BaseGuideActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,View.OnClickListener{

    public static void gotoPlayVideo(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity, GuideVideoActivity.class);
            activity.startActivity(intent);
        }
    }

    private boolean isPaused = false;
    private VideoView mVideoView;
    private ImageView mFirstPublishIv;

    /**
     * Unlike gotoPlayVideo this can pass a source; a blank one is left out, so mFrom stays null
     * and isFromLaunch reports a launch.
     */
    public static void gotoPlayVido(Activity activity, String from) {
        if(activity != null){
            Intent i = new Intent(activity, GuideVideoActivity.class);
            if(!StringUtil.isBlank(from)){
                i.putExtra("from", from);
            }
            activity.startActivity(i);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        mVideoView = (VideoView) findViewById(R.id.rq);
        mFirstPublishIv = (ImageView)findViewById(R.id.gi);
        View contentView =findViewById(R.id.gk);
        contentView.setOnClickListener(this);
        initVideoViewSize();

        // A failure anywhere in setup or start ends at the default splash page rather than a page
        // with no playback.
        try {
            //启动播放
            String uriPath = "android.resource://" + getPackageName() + "/2131034112";
            Uri uri = Uri.parse(uriPath);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.start();
        } catch (Throwable e) {
            gotoDefaultSplash();
        }
    }

    /**
     * Only asks for a new layout pass and redraw; nothing here sets a size.
     */
    private void initVideoViewSize(){
        mVideoView.requestLayout();
        mVideoView.invalidate();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            try {
                // Only resumes after onPause actually paused the player, so the first onResume
                // after onCreate does not call start a second time.
                if (isPaused) {
                    isPaused = false;
                    mVideoView.start();
                }
            } catch (Throwable t) {
                //ignore
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            try {
                mVideoView.pause();
                // Set only when pause did not throw.
                isPaused = true;
            } catch (Throwable t) {
                //ignore
            }
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.gk:{
                gotoMain();
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            try {
                // Restarting the finished player loops the video; if that fails the user is sent
                // on to main or login.
                mp.start();
            } catch (Throwable t) {
                gotoMain();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        gotoMain();
        // gotoMain already finishes this page; true reports the error as handled, so MediaPlayer
        // does not also call onCompletion.
        return true;
    }
}
