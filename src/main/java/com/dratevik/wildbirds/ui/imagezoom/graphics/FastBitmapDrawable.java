/*
 * Draws one Bitmap at the drawable's origin with a single Paint that has dithering and bitmap
 * filtering on. Alpha, color filter and anti-alias settings all go to that Paint, and both the
 * intrinsic and minimum sizes are the bitmap's pixel size. The stream constructor decodes the
 * whole stream into a bitmap and does not use the Resources argument.
 */
package com.dratevik.wildbirds.ui.imagezoom.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class FastBitmapDrawable extends Drawable implements IBitmapDrawable {
  protected Bitmap bitmap;
  protected Paint paint;

  public FastBitmapDrawable(Bitmap b) {
    this.bitmap = b;
    paint = new Paint();
    paint.setDither(true);
    paint.setFilterBitmap(true);
  }

  public FastBitmapDrawable(Resources resources, InputStream is) {
    this(BitmapFactory.decodeStream(is));
  }

  public void draw(Canvas canvas) {
    canvas.drawBitmap(bitmap, 0.f, 0.f, paint);
  }

  public int getOpacity() {
    // Reports translucent, since the bitmap may carry alpha and setAlpha can make it partly
    // transparent.
    return PixelFormat.TRANSLUCENT;
  }

  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  public int getIntrinsicWidth() {
    return bitmap.getWidth();
  }

  public int getIntrinsicHeight() {
    return bitmap.getHeight();
  }

  public int getMinimumWidth() {
    return bitmap.getWidth();
  }

  public int getMinimumHeight() {
    return bitmap.getHeight();
  }

  public void setAntiAlias(boolean aa) {
    paint.setAntiAlias(aa);
    // Requests a redraw so the new anti-alias setting is shown.
    invalidateSelf();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
