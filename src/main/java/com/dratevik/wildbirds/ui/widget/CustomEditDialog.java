/*
 * Shows a full-width dialog holding one emoji-filtering text field and two clickable button areas.
 * Callers configure it through chained setters, which only store values. onCreate inflates the
 * layout, and init then copies those values onto the views, so every setter except setMessage must
 * run before the dialog is first shown. Each button click runs the caller's listener, which can
 * read getContent, and then empties the field.
 */
package com.dratevik.wildbirds.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.view.EmojiFilterEditText;

public class CustomEditDialog extends AlertDialog
{
  /**
   * These are the button labels, the hint and a preset message. A null or empty value keeps the
   * layout's own text, because init and setText skip it via TextUtils.isEmpty.
   */
  private String mPositiveBtnTxt, mNegativeBtnTxt, mHintTxt, mMessageTex;
  View.OnClickListener mPositiveClickListener;
  View.OnClickListener mNegativeClickListener;
  EmojiFilterEditText mContentEt;
  private TextView mPositiveTv, mNegativeTv;
  private View mPositiveView, mNegativeView;
  /**
   * Field height in pixels; zero, the default, or any negative value leaves the layout's height in
   * place.
   */
  private int mEditHeight;
  /**
   * -1 means no input type was set, so the field keeps the type its layout gives it.
   */
  private int mInputType = -1;
  private boolean isFilterEmoji = true;
  private Context mContext;

  public CustomEditDialog(Context context)
  {
    super(context);
    mContext = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ak);
    // Let the edit text take focus and bring up the soft keyboard
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    // Sized after setContentView so the window spans the full width and grows only to its content
    // height.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    init();
  }

  private void init()
  {
    mContentEt = (EmojiFilterEditText) findViewById(R.id.bQ);

    mPositiveView = (View) findViewById(R.id.bT);
    mNegativeView = (View) findViewById(R.id.bR);
    mPositiveTv = (TextView) findViewById(R.id.bU);
    mNegativeTv = (TextView) findViewById(R.id.bS);

    if (mInputType != -1)
    {
      mContentEt.setInputType(mInputType);
    }
    mContentEt.setFilterEmoji(isFilterEmoji);

    if (mEditHeight > 0)
    {
      ViewGroup.LayoutParams lp = mContentEt.getLayoutParams();
      lp.height = mEditHeight;
      mContentEt.setLayoutParams(lp);
    }
    mPositiveView.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // The caller's listener runs before the field is cleared, so it can still read the typed
        // text through getContent. This handler itself does not dismiss the dialog.
        if (mPositiveClickListener != null)
        {
          mPositiveClickListener.onClick(v);
        }
        mContentEt.getText().clear();
      }
    });
    mNegativeView.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if (mNegativeClickListener != null)
        {
          mNegativeClickListener.onClick(v);
        }
        // Both buttons clear the field, so the next showing starts empty.
        mContentEt.getText().clear();
      }
    });

    if (!TextUtils.isEmpty(mPositiveBtnTxt))
    {
      mPositiveTv.setText(mPositiveBtnTxt);
    }
    if (!TextUtils.isEmpty(mNegativeBtnTxt))
    {
      mNegativeTv.setText(mNegativeBtnTxt);
    }
    if (!TextUtils.isEmpty(mHintTxt))
    {
      mContentEt.setHint(mHintTxt);
    }
    // Applies a message that setMessage stored before the views existed.
    setText(mMessageTex);
  }

  public CustomEditDialog setPositiveOnClickListener(View.OnClickListener clickListener)
  {
    mPositiveClickListener = clickListener;
    return this;
  }

  public CustomEditDialog setNegativeOnClickListener(View.OnClickListener clickListener)
  {
    mNegativeClickListener = clickListener;
    return this;
  }

  public CustomEditDialog setPositiveBtn(String txt)
  {
    mPositiveBtnTxt = txt;
    return this;
  }

  public CustomEditDialog setNegativeBtn(String txt)
  {
    mNegativeBtnTxt = txt;
    return this;
  }

  public CustomEditDialog setHint(String txt)
  {
    mHintTxt = txt;
    return this;
  }

  /**
   * Unlike the other setters, this takes effect at once if the dialog is already built. Before
   * that, setText returns early and init applies the stored text later.
   */
  public CustomEditDialog setMessage(String txt)
  {
    mMessageTex = txt;
    setText(mMessageTex);
    return this;
  }

  public CustomEditDialog setEditHeight(int height)
  {
    mEditHeight = height;
    return this;
  }

  public CustomEditDialog setInputType(int newInputType)
  {
    mInputType = newInputType;
    return this;
  }

  public CustomEditDialog setFilterEmoji(boolean isFilter)
  {
    isFilterEmoji = isFilter;
    return this;
  }

  /**
   * Reads the field directly, so it needs onCreate to have run. Inside a button listener it
   * returns the text before the field is cleared.
   */
  public String getContent()
  {
    return mContentEt.getText().toString();
  }

  private void setText(String message)
  {
    if (mContentEt == null)
    {
      return;
    }
    if (!TextUtils.isEmpty(message))
    {
      mContentEt.setText(message);
      // Puts the cursor after the last character, e.g. index 5 for "Heron".
      mContentEt.setSelection(message.length());
    }
  }
}
