/*
 * Edit text that moves the caret to the end of its content on every touch, setting empty text when
 * none is present, before the normal touch handling runs.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextEX extends EditText {

	public EditTextEX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	 

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(getText() == null){
			     setText("");
		     }
			this.setSelection(getText().length());
		  return super.onTouchEvent(event);
		}
	 
	 
	}
