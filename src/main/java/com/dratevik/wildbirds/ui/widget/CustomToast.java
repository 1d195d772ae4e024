/*
 * Builds and shows toasts with a custom layout holding a message and an optional icon. Setters or
 * the static create methods store the message, duration and type. Each build method inflates a
 * fresh layout, picks the icon from the type, and places the view on one Toast object kept in the
 * toast field and reused until cancel clears it. The three build methods differ only in vertical
 * gravity, and the show methods wrap them and swallow any exception thrown while building or
 * showing.
 */
package com.dratevik.wildbirds.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevik.wildbirds.R;

public class CustomToast
{
  private Context context;
  private Resources resources;
  private LayoutInflater inflater;

  private Drawable icon = null;
  private CharSequence message = null;
  private int duration = Toast.LENGTH_SHORT;
  /**
   * TYPE_NONE hides the icon, TYPE_SUCCESS and TYPE_ERROR use fixed drawables, and TYPE_CUSTOM
   * uses the icon field. Any other value leaves the image view as the layout defines it.
   */
  private int type = TYPE_NONE;
  /**
   * Created on the first build and shared by all later builds. Building again therefore replaces
   * the view and gravity of a toast that may still be on screen.
   */
  private Toast toast;

  public static final int TYPE_NONE = -1;
  public static final int TYPE_SUCCESS = 1;
  public static final int TYPE_ERROR = 2;
  public static final int TYPE_CUSTOM = 3;

  public CustomToast(Context context)
  {
    this.context = context;
    this.resources = context.getResources();
    this.inflater = LayoutInflater.from(this.context);
  }

  public void setIcon(Drawable icon)
  {
    this.icon = icon;
    // Setting an icon switches the type to TYPE_CUSTOM, so a later setType call overrides it.
    this.type = TYPE_CUSTOM;
  }

  public void setIcon(int icon)
  {
    // Resolves the resource id against the context's resources at call time.
    setIcon(this.resources.getDrawable(icon));
  }

  public void setMessage(CharSequence message)
  {
    this.message = message;
  }

  public void setMessage(int message)
  {
    setMessage(this.resources.getString(message));
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * Fills the width at the bottom of the screen. yOffset is the distance in pixels up from the
   * bottom edge, e.g. 100 puts the toast 100 pixels above it.
   */
  public Toast buildBottomToast(int yOffset)
  {
    View layout = this.inflater.inflate(R.layout.dt, null);

    TextView text = (TextView) layout.findViewById(R.id.oP);
    text.setText(this.message);
    ImageView image = (ImageView) layout.findViewById(R.id.oO);

    switch (this.type)
    {
    case TYPE_NONE:
      image.setVisibility(View.GONE);
      break;
    case TYPE_SUCCESS:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cu);
      break;
    case TYPE_ERROR:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cH);
      break;
    case TYPE_CUSTOM:
      // With no icon set, TYPE_CUSTOM hides the image just like TYPE_NONE.
      if (this.icon != null)
      {
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(this.icon);
      }
      else
      {
        image.setVisibility(View.GONE);
      }
      break;
    default:
      break;
    }
    // Reuses the toast from an earlier build; only the first build, or the first after cancel,
    // creates a new Toast.
    if (toast == null)
    {
      toast = new Toast(context);
    }

    toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, yOffset);
    toast.setView(layout);
    toast.setDuration(this.duration);
    return toast;
  }

  /**
   * Same as buildBottomToast but anchored to the top edge, with yOffset measured downward from it.
   */
  public Toast buildTopToast(int yOffset)
  {
    View layout = this.inflater.inflate(R.layout.dt, null);

    TextView text = (TextView) layout.findViewById(R.id.oP);
    text.setText(this.message);
    ImageView image = (ImageView) layout.findViewById(R.id.oO);

    switch (this.type)
    {
    case TYPE_NONE:
      image.setVisibility(View.GONE);
      break;
    case TYPE_SUCCESS:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cu);
      break;
    case TYPE_ERROR:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cH);
      break;
    case TYPE_CUSTOM:
      if (this.icon != null)
      {
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(this.icon);
      }
      else
      {
        image.setVisibility(View.GONE);
      }
      break;
    default:
      break;
    }
    if (toast == null)
    {
      toast = new Toast(context);
    }

    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
    toast.setView(layout);
    toast.setDuration(this.duration);
    return toast;
  }

  /**
   * Centered vertically; yOffset shifts the toast away from the center, and 0 leaves it exactly
   * centered.
   */
  public Toast buildCenterToast(int yOffset)
  {
    View layout = this.inflater.inflate(R.layout.dt, null);

    TextView text = (TextView) layout.findViewById(R.id.oP);
    text.setText(this.message);
    ImageView image = (ImageView) layout.findViewById(R.id.oO);

    switch (this.type)
    {
    case TYPE_NONE:
      image.setVisibility(View.GONE);
      break;
    case TYPE_SUCCESS:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cu);
      break;
    case TYPE_ERROR:
      image.setVisibility(View.VISIBLE);
      image.setImageResource(R.drawable.cH);
      break;
    case TYPE_CUSTOM:
      if (this.icon != null)
      {
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(this.icon);
      }
      else
      {
        image.setVisibility(View.GONE);
      }
      break;
    default:
      break;
    }
    if (toast == null)
    {
      toast = new Toast(context);
    }

    toast.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, yOffset);
    toast.setView(layout);
    toast.setDuration(this.duration);
    return toast;
  }

  public void show2()
  {
    buildCenterToast(0).show();
  }

  /**
   * Hides the current toast and drops it, so the next build creates a new Toast.
   */
  public void cancel()
  {
    if (toast != null)
    {
      toast.cancel();
      toast = null;
    }
  }

  /**
   * Returns null before the first build or after cancel.
   */
  public Toast getToast()
  {
    return toast;
  }

  /**
   * Exceptions during building or showing are swallowed silently, as in showTopToast and
   * showCenterToastSafe; showBottomToast prints the stack trace instead.
   */
  public void showCenterToast(int yOffset)
  {
    try
    {
      buildCenterToast(yOffset).show();
    }
    catch (Exception e)
    {
    }
  }

  public void showBottomToast(int yOffset)
  {
    try
    {
      buildBottomToast(yOffset).show();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void showTopToast(int yOffset)
  {
    try
    {
      buildTopToast(yOffset).show();
    }
    catch (Exception e)
    {
    }
  }

  public void showCenterToastSafe(int yOffset)
  {
    try
    {
      buildCenterToast(yOffset).show();
    }
    catch (Exception e)
    {
    }
  }

  public static CustomToast create(Context context, int type, CharSequence message, int duration)
  {
    CustomToast toast = new CustomToast(context);
    toast.setMessage(message);
    toast.setDuration(duration);
    // Assigns the type directly, so a TYPE_CUSTOM toast created here has no icon until setIcon is
    // called.
    toast.type = type;
    return toast;
  }

  public static CustomToast createWithResId(Context context, int type, int resId, int duration)
  {
    CustomToast toast = new CustomToast(context);
    toast.setMessage(resId);
    toast.setDuration(duration);
    toast.type = type;
    return toast;
  }

  public static CustomToast createWithDefaultType(Context context, CharSequence message, int duration)
  {
    return create(context, TYPE_NONE, message, duration);
  }

  public static CustomToast createWithResIdDefaultType(Context context, int resId, int duration)
  {
    return createWithResId(context, TYPE_NONE, resId, duration);
  }
}
