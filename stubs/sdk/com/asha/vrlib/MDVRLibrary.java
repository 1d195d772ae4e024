/*
 * Stand-in for MD360Player4Android's com.asha.vrlib.MDVRLibrary (OpenGL 360° video renderer, not
 * served by any registry), with the member names the app calls. It draws nothing: when the screen
 * resumes (onResume) it makes the video surface (on a SurfaceTexture) and hands it to the video
 * callback once, as the real library does when its GL surface is ready; touches go to the gesture
 * listener in touch mode; onDestroy releases the surface.
 * Every mode is taken as supported.
 */
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;

import com.asha.vrlib.configs.BarrelDistortionConfig;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;

    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IGestureListener {
        void onClick(MotionEvent event);
    }

    private final Builder builder;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureWidth;
    private int textureHeight;

    private MDVRLibrary(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void onTextureResize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
        if (surfaceTexture != null && width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    /** In touch mode a tap goes to the gesture listener and the touch is taken. */
    public boolean handleTouchEvent(MotionEvent event) {
        if (builder.interactiveMode == INTERACTIVE_MODE_MOTION) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && builder.gestureListener != null) {
            builder.gestureListener.onClick(event);
        }
        return true;
    }

    public void onResume(Context context) {
        if (surface == null && builder.surfaceReadyCallback != null) {
            surfaceTexture = new SurfaceTexture(0);
            if (textureWidth > 0 && textureHeight > 0) {
                surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
            }
            surface = new Surface(surfaceTexture);
            builder.surfaceReadyCallback.onSurfaceReady(surface);
        }
    }

    public void onPause(Context context) {
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private INotSupportCallback notSupportCallback;
        private boolean pinchEnabled;
        private IGestureListener gestureListener;
        private BarrelDistortionConfig barrelDistortionConfig;
        private int glViewId;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            this.notSupportCallback = callback;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            this.pinchEnabled = enabled;
            return this;
        }

        public Builder gesture(IGestureListener listener) {
            this.gestureListener = listener;
            return this;
        }

        public Builder barrelDistortionConfig(BarrelDistortionConfig config) {
            this.barrelDistortionConfig = config;
            return this;
        }

        /** The renderer would draw into the GL view with this id; the stand-in keeps it. */
        public MDVRLibrary build(int glViewId) {
            this.glViewId = glViewId;
            return new MDVRLibrary(this);
        }
    }
}
