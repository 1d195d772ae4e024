/*
 * Stand-in for MD360Player4Android's com.asha.vrlib.MDVRLibrary (OpenGL 360° video renderer, not
 * served by any registry), with the member names the app calls. It draws nothing: when the screen
 * resumes (a(Context), onResume) it makes the video surface (on a SurfaceTexture) and hands it to
 * the video callback once, as the real library does when its GL surface is ready; touches go to the
 * gesture listener in touch mode; d() (onDestroy) releases the surface.
 * Every mode is taken as supported.
 * Builder: c(activity) = with, a(int) = displayMode, b(int) = interactiveMode, c(callback) =
 * asVideo, a(INotSupportCallback) = ifNotSupport, a(boolean) = pinchEnabled, a(IGestureListener) =
 * gesture, a(BarrelDistortionConfig) = barrelDistortionConfig, e(glViewId) = build.
 * Library: a(w, h) = onTextureResize, a(event) = handleTouchEvent, a(ctx) = onResume,
 * b(ctx) = onPause, d() = onDestroy.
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
        /** onSurfaceReady */
        void a(Surface surface);
    }

    public interface INotSupportCallback {
        /** onNotSupport */
        void a(int mode);
    }

    public interface IGestureListener {
        /** onClick */
        void a(MotionEvent event);
    }

    private final Builder builder;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureWidth;
    private int textureHeight;

    private MDVRLibrary(Builder builder) {
        this.builder = builder;
    }

    /** with */
    public static Builder c(Activity activity) {
        return new Builder(activity);
    }

    /** onTextureResize */
    public void a(int width, int height) {
        textureWidth = width;
        textureHeight = height;
        if (surfaceTexture != null && width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    /** handleTouchEvent: in touch mode a tap goes to the gesture listener and the touch is taken. */
    public boolean a(MotionEvent event) {
        if (builder.interactiveMode == INTERACTIVE_MODE_MOTION) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && builder.gestureListener != null) {
            builder.gestureListener.a(event);
        }
        return true;
    }

    /** onResume */
    public void a(Context context) {
        if (surface == null && builder.surfaceReadyCallback != null) {
            surfaceTexture = new SurfaceTexture(0);
            if (textureWidth > 0 && textureHeight > 0) {
                surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
            }
            surface = new Surface(surfaceTexture);
            builder.surfaceReadyCallback.a(surface);
        }
    }

    /** onPause */
    public void b(Context context) {
    }

    /** onDestroy */
    public void d() {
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

        /** displayMode */
        public Builder a(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        /** interactiveMode */
        public Builder b(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        /** asVideo */
        public Builder c(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            return this;
        }

        /** ifNotSupport */
        public Builder a(INotSupportCallback callback) {
            this.notSupportCallback = callback;
            return this;
        }

        /** pinchEnabled */
        public Builder a(boolean enabled) {
            this.pinchEnabled = enabled;
            return this;
        }

        /** gesture */
        public Builder a(IGestureListener listener) {
            this.gestureListener = listener;
            return this;
        }

        /** barrelDistortionConfig */
        public Builder a(BarrelDistortionConfig config) {
            this.barrelDistortionConfig = config;
            return this;
        }

        /** build: the renderer would draw into the GL view with this id; the stand-in keeps it. */
        public MDVRLibrary e(int glViewId) {
            this.glViewId = glViewId;
            return new MDVRLibrary(this);
        }
    }
}
