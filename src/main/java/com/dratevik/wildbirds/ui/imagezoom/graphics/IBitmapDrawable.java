/*
 * Exposes the Bitmap behind a drawable so callers can read it directly.
 */
package com.dratevik.wildbirds.ui.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
  public Bitmap getBitmap();
}
