/*
 * Shows a dialog with a single-choice list of strings and reports which row was tapped. setItems,
 * setPosition and setData store values the caller wants passed back. onCreate builds the list and
 * attaches an inner adapter that reads mItems on each call. A tap hands the stored position, the
 * tapped index and the stored data to the listener, then closes the dialog.
 */
package com.dratevik.wildbirds.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.WBLog;

public class CustomListDialog extends AlertDialog
{
  private String[] mItems;
  private SimpleAdapter mSimpleAdapter;
  private ListView mListView;
  OnItemClickedListener mOnItemClickedListener;
  /**
   * Position handed in by the caller and returned unchanged as the listener's first argument, so
   * the listener can compare the old and new choice. It does not highlight any row.
   */
  int mPosition = 0;
  /**
   * Opaque value passed back to the listener untouched.
   */
  Object mData;
  private Context mContext;

  public CustomListDialog(Context context)
  {
    super(context);
    mContext = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.am);
    init();
  }

  private void init()
  {
    mListView = (ListView) findViewById(R.id.dp);
    mSimpleAdapter = new SimpleAdapter();
    mListView.setAdapter(mSimpleAdapter);
    mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3)
      {
        if (mOnItemClickedListener != null)
        {
          // The listener runs before dismiss, while the dialog is still showing.
          mOnItemClickedListener.onItemClicked(mPosition, which, mData);
        }
        // Dismiss runs only while the dialog is showing, and any Throwable it raises is logged
        // through WBLog instead of propagating into the list's click handling.
        try
        {
          if (CustomListDialog.this.isShowing())
          {
            dismiss();
          }
        }
        catch (Throwable th)
        {
          WBLog.logException(th);
        }
      }
    });
  }

  public CustomListDialog setItems(String[] items)
  {
    mItems = items;
    return this;
  }

  public CustomListDialog setOnItemClickedListener(OnItemClickedListener listener)
  {
    mOnItemClickedListener = listener;
    return this;
  }

  public CustomListDialog setPosition(int position)
  {
    this.mPosition = position;
    return this;
  }

  public CustomListDialog setData(Object data)
  {
    this.mData = data;
    return this;
  }

  /**
   * Interface definition for a callback to be invoked when a item in the
   * CustomListDialog has been clicked.
   */
  public interface OnItemClickedListener
  {
    /**
     * Called when a item has been clicked.
     * 
     * @param position
     *          The position that was clicked.
     */
    public void onItemClicked(int oldPisition, int position, Object data);
  }

  class ViewHolder
  {
    TextView text;

    ViewHolder()
    {
    }
  }

  class SimpleAdapter extends BaseAdapter
  {

    @Override
    public Object getItem(int position)
    {
      return getItemText(position);
    }

    @Override
    public int getCount()
    {
      // A null array yields an empty list.
      return mItems != null ? mItems.length : 0;
    }

    public String getItemText(int position)
    {
      // Positions come from the list itself, so they stay below getCount.
      return mItems != null ? mItems[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // Rows are recycled: a new row view is inflated only when none is offered. Its TextView is
      // cached in the tag so that reused rows skip findViewById.
      if (convertView == null)
      {
        holder = new ViewHolder();
        convertView = View.inflate(mContext, R.layout.al, null);
        holder.text = (TextView) convertView.findViewById(R.id.oz);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }
      holder.text.setText(getItemText(position));
      return convertView;
    }
  }
}
