/*
 * Lets radio buttons spread across several rows of a table act as one single-choice group. Each
 * row added to the layout has its radio buttons wired to this object's onClick. That method
 * unchecks every radio button in every row, checks the clicked one and notifies the listener.
 */
package com.dratevik.wildbirds.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class CustomRadioGroup extends TableLayout implements View.OnClickListener
{
  private OnCheckedChangeListener mOnCheckedChangeListener = null;

  public CustomRadioGroup(Context context)
  {
    super(context);
  }

  public CustomRadioGroup(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void onClick(View v)
  {
    // Only radio buttons are registered as click targets, so the cast holds for clicks routed
    // here.
    RadioButton r = (RadioButton) v;

    int count = this.getChildCount();
    for (int ri = 0; ri < count; ri++)
    {
      // Non-row children, and views inside rows that are not radio buttons, are skipped.
      if (this.getChildAt(ri) instanceof TableRow)
      {
        TableRow row = (TableRow) this.getChildAt(ri);
        int radioCount = row.getChildCount();
        for (int i = 0; i < radioCount; i++)
        {
          if (row.getChildAt(i) instanceof RadioButton)
          {
            ((RadioButton) row.getChildAt(i)).setChecked(false);
          }
        }
      }
    }
    r.setChecked(true);
    // The listener fires on every click, including a click on the button that was already checked.
    if (mOnCheckedChangeListener != null)
    {
      mOnCheckedChangeListener.onCheckedChanged(r);
    }
  }

  /**
   * Every child must be a TableRow or the cast throws. Only buttons already in the row when it is
   * added get the click listener, so buttons put into a row later are not part of the group.
   */
  public void addView(View child, int index, ViewGroup.LayoutParams params)
  {
    super.addView(child, index, params);
    setChildrenOnClickListener((TableRow) child);
  }

  public void addView(View child, ViewGroup.LayoutParams params)
  {
    super.addView(child, params);
    setChildrenOnClickListener((TableRow) child);
  }

  private void setChildrenOnClickListener(TableRow tableRow)
  {
    int count = tableRow.getChildCount();
    for (int i = 0; i < count; i++)
    {
      View v = tableRow.getChildAt(i);
      if (v instanceof RadioButton)
      {
        v.setOnClickListener(this);
      }
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener)
  {
    mOnCheckedChangeListener = onCheckedChangeListener;
  }

  /**
   * <p>
   * Interface definition for a callback to be invoked when the checked radio button
   * changed in this group.
   * </p>
   */
  public interface OnCheckedChangeListener
  {
    /**
     * <p>
     * Called when the checked radio button has changed.
     * </p>
     * 
     * @param checkedId
     *          the newly checked radio button
     */
    public void onCheckedChanged(RadioButton checkedId);
  }

}
