/*
 * Builds and shows styled dialogs from one inflated layout. A Builder collects the title, message,
 * button labels and listeners, an optional icon and an optional content view, and applyTo copies
 * them into the layout, hiding the title area, button row or buttons that have no text. The static
 * create and show helpers fill a Builder from resource ids or strings, and either return the
 * dialog or show it first. show displays only for an Activity that is not finishing. It then posts
 * a runnable that compares the measured dialog height with the screen and shrinks the content
 * container when the dialog comes within 100dp of the screen height.
 */
package com.dratevik.wildbirds.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

public class CustomDialog extends Dialog implements Handler.Callback{
	
	/**
	 * Bound to the thread that creates the dialog; here it only runs posted runnables, since
	 * handleMessage declines every message.
	 */
	Handler mHandler = new Handler(this);

    /**
     * Kept so show can test the Activity state and mAdjustHeight can read display metrics.
     */
    public Context context;
	
    public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}
    public CustomDialog(Context context, int style) {
    	super(context, style);
        this.context = context;
    }
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * The fields are public and are read only by applyTo, so a value assigned directly skips
         * the defaults the setters supply, such as the dismissing listener that replaces a null
         * one.
         */
        public Context context;
        public String title;
        public CharSequence message;
        public String positiveText;
        public String negativeText;
        public View customView;
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        /**
         * Zero until setIconId is called; applyTo shows the icon only when this value exceeds
         * 0xFFFF00.
         */
        public int iconResId;;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessageId(int message) {
            // Resolved at once from the resource; applyTo later converts the CharSequence to a
            // String and parses it as HTML, so markup in the text is rendered.
            this.message = context.getText(message);
            return this;
        }

        public Builder setTitleId(int title) {
            // A non-positive id clears the title, and an empty or null title makes applyTo hide
            // the whole title area.
            if (title > 0) {
                this.title = (String) context.getText(title);
            }else {
                this.title = null;
            }
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }
        /**
         * Set the positive button text and listener; a null listener just dismisses the dialog.
         */
        public Builder setPositiveButton(int text, OnClickListener listener) {
            // A non-positive id clears the label; when both labels end up empty, applyTo hides the
            // button row.
            if (text > 0) {
                this.positiveText = (String) context.getText(text);
            }else {
                this.positiveText = null;
            }

            // A null listener is replaced by one that only dismisses, so once this setter has run
            // positiveListener is never null.
            if (listener == null) {
                this.positiveListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }else {
                this.positiveListener = listener;
            }

            return this;
        }

        /**
         * Same as the id version, except the text is stored as given, null included.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;

            if (listener == null) {
                this.positiveListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }else {
                this.positiveListener = listener;
            }

            return this;
        }

        public Builder setNegativeButton(int text,
                OnClickListener listener) {
            if (text > 0) {
                this.negativeText = (String) context.getText(text);
            }else {
                this.negativeText = null;
            }
            // The same null-to-dismiss rule as for the positive button, so a caller can pass null
            // and still get a button that closes the dialog.
            if (listener == null) {
                this.negativeListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }else {
                this.negativeListener = listener;
            }
            return this;
        }

        public  Builder setNegativeButton(String text,
                OnClickListener listener) {
            this.negativeText = text;
            if (listener == null) {
                this.negativeListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }else {
                this.negativeListener = listener;
            }
            return this;
        }

        /**
         * Returns void, so it can only end a call chain, as in the icon variant of
         * createCustumDialog.
         */
        public void setIconId(int iconId) {
            this.iconResId = iconId;
        }
        /**  
         * Show the given drawable as the dialog content.
         */  
        public void setImage(Drawable icon) {
           // density converts dp to pixels: on a screen with density 3.0, the 2dp padding becomes
           // 6 pixels above and below the image.
           final float scale = context.getResources().getDisplayMetrics().density;
           ImageView imageview = new ImageView(context);
           LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams
                   (LinearLayout.LayoutParams.FILL_PARENT,
                   LinearLayout.LayoutParams.WRAP_CONTENT);
           imageview.setPadding(0, (int)(2 * scale), 0, (int)(2 * scale));
           imageview.setLayoutParams(imageLayoutParams);
           imageview.setImageDrawable(icon);
           // Like setItems and setSelectionItems, this replaces any earlier custom view, so the
           // last call wins; applyTo places the view only when no message is set.
           setCustomView(imageview);
        }
        
        public void setItemsId(int items) {
        	String[] info = context.getResources().getStringArray(items);
        	setItems(info);
        }
        
        public void setItems(String[] info) {
            // A null or empty array leaves customView untouched, so an earlier custom view stays
            // in place.
            if (info != null && info.length > 0) {
                final float scale = context.getResources().getDisplayMetrics().density;
                ScrollView scrollView = new ScrollView(context);
                LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                scrollView.setPadding(0, (int)(16 * scale), 0, (int)(16 * scale));
                scrollView.setLayoutParams(scrollLayoutParams);

                // One vertical column of inflated text rows sits inside the ScrollView, so a list
                // taller than the dialog scrolls rather than pushing the buttons off screen.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layParams);

                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(int i=0; i<info.length; i++){
                	TextView textView = (TextView) inflater.inflate(R.layout.aq, null);
                    textView.setText(info[i]);
                    linearLayout.addView(textView);
                }
                
                scrollView.addView(linearLayout);
                setCustomView(scrollView);
            }
        }
        
        public void setSelectionItemsId(int items, AdapterView.OnItemClickListener listener, boolean isSingleLine) {
        	String[] info = context.getResources().getStringArray(items);
        	setSelectionItems(info, listener, isSingleLine);
        }
        
        public void setSelectionItems(String[] info, AdapterView.OnItemClickListener listener, boolean isSingleLine) {
        	// The same null or empty guard as setItems; this is also why the adapter never
        	// receives an empty array.
        	if (info != null && info.length > 0) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ListView listView = (ListView)inflater.inflate(R.layout.an, null);

                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Vertical margins come from dimension resources, so they are already in pixels
                // for the current screen.
                layParams.topMargin = (int)context.getResources().getDimensionPixelSize(R.dimen.az);
                layParams.bottomMargin = (int)context.getResources().getDimensionPixelSize(R.dimen.ay);


                listView.setLayoutParams(layParams);
                listView.setSelector(R.drawable.am);

            	// The row layout depends on isSingleLine; row clicks go straight to the caller's
            	// listener with the row position, and nothing here dismisses the dialog.
            	listView.setAdapter(new CustomDialogSelectionListAdapter(context, info, isSingleLine));
            	listView.setOnItemClickListener(listener);
            	setCustomView(listView);
        	}
        }

        public CustomDialog create() {
        	// Builds the dialog with a fixed theme; applyTo can also fill a dialog created
        	// elsewhere.
        	CustomDialog dialog = new CustomDialog(context, R.style.bI);

            return applyTo(dialog);
        }

        public CustomDialog applyTo(final CustomDialog dialog) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// A fresh layout is inflated on every call, so one Builder can configure several
        	// dialogs without them sharing views.
        	View view = inflater.inflate(R.layout.aj, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
           
            //Set the title
            if (TextUtils.isEmpty(title)) {
            	// An empty or null title hides the title container, not only the text view.
            	view.findViewById(R.id.oH).setVisibility(View.GONE);
            }else {
            	((TextView)view.findViewById(R.id.oG)).setText(title);

            }
            //Set the icon
            if(iconResId > 0xFFFF00){
                // When the icon is shown, the top padding of the message view is set to zero while
                // its other padding is kept.
                View imageView = view.findViewById(R.id.bI);
                imageView.setVisibility(View.VISIBLE);
                ((ImageView)imageView).setImageResource(iconResId);
                TextView tv = ((TextView)view.findViewById(R.id.ix));
                tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), tv.getPaddingBottom());
            }
            // Build.VERSION.SDK is the API level as a string; below 11, both button views get
            // alternate background drawables.
            if((Float.parseFloat(Build.VERSION.SDK)) < 11){
            	view.findViewById(R.id.jN).setBackgroundResource(R.drawable.aq);
            	view.findViewById(R.id.iT).setBackgroundResource(R.drawable.at);
            }
            //Set the button text
            if(TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)){
                // With no labels, both buttons, the view between them and the single-button
                // container are all hidden.
                View v = view.findViewById(R.id.jN);
                v.setVisibility(View.GONE);
                view.findViewById(R.id.iT).setVisibility(View.GONE);
                view.findViewById(R.id.aq).setVisibility(View.GONE);
                view.findViewById(R.id.ji).setVisibility(View.GONE);
            }else if(!TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText)){
            	((TextView)view.findViewById(R.id.jO)).setText(positiveText);
            	// Listeners are attached only when they are non-null; the setters never leave them
            	// null, but fields assigned directly may be.
            	if(positiveListener != null){
                    view.findViewById(R.id.jN).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives this dialog and BUTTON_POSITIVE; the
                                    // dialog closes only if the listener dismisses it, as the
                                    // setters' default listener does.
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
            	}
            	((TextView)view.findViewById(R.id.iU)).setText(negativeText);
            	if(negativeListener != null){
                    view.findViewById(R.id.iT).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
            	}
            }else{
            	// Reached when exactly one label is non-empty: the two-button views are hidden and
            	// the single-button container is shown instead.
            	view.findViewById(R.id.jN).setVisibility(View.GONE);
            	view.findViewById(R.id.iT).setVisibility(View.GONE);
            	view.findViewById(R.id.aq).setVisibility(View.GONE);
            	view.findViewById(R.id.ji).setVisibility(View.VISIBLE);
            	//set the color and title
            	if(positiveText != null){
            	    // The choice tests for null, not emptiness: positiveText "OK" with
            	    // negativeText null shows "OK" in the positive colour and calls
            	    // positiveListener with BUTTON_POSITIVE.
            	    TextView tv = (TextView) view.findViewById(R.id.jj);
            	    tv.setText(positiveText);
            	    tv.setTextColor(context.getResources().getColor(R.color.ch));
            	}else{
            	    TextView tv = (TextView) view.findViewById(R.id.jj);
                    tv.setText(negativeText);
                    tv.setTextColor(context.getResources().getColor(R.color.aK));
            	}
            	//set the listener
            	if(positiveText != null){
                    // The listener follows the label: positiveListener under positiveText, else
                    // negativeListener under negativeText.
                    view.findViewById(R.id.ji).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
            	}else{
            	    ((TextView) view.findViewById(R.id.jj)).setText(negativeText);
            	    view.findViewById(R.id.ji).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
            	}
            }
            // Only when both labels are null is this further view hidden; empty but non-null
            // labels leave it visible.
            if((positiveText == null)&&(negativeText == null)){
            	view.findViewById(R.id.bH).setVisibility(View.GONE);
            }
            //Set the message or the content
            if (message != null) {
            	// A message takes priority, so when both a message and a custom view are set the
            	// custom view is never placed. For the list and image helpers to show their
            	// content, message must be null.
            	String text = message.toString();
                ((TextView)view.findViewById(R.id.ix)).setText(Html.fromHtml(text));
            }else if(customView != null){
            	((LinearLayout)view.findViewById(R.id.bJ)).removeAllViews();
                ((LinearLayout)view.findViewById(R.id.bJ)).addView(customView);
            }
            dialog.setContentView(view);
            return dialog;
        }
    }

    /**
     * Each id is passed to the setters even when it is not positive, so an id of 0 clears that
     * label and hides its button.
     */
    public static CustomDialog showCustumDialog(Context context, int titleId, int messageId,
            int postvieTextId,
            DialogInterface.OnClickListener positiveListener, int negativeTextId,
            DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = CustomDialog.createCustumDialog(context, titleId, messageId,
                postvieTextId, positiveListener, negativeTextId, negativeListener);
        // The dialog is returned even when show skipped displaying it because the context is not
        // an Activity that is still running.
        dialog.show();
        return dialog;
    }

    public static CustomDialog showCustumDialog(Context context, String title, String message,
            String postviewText,
            DialogInterface.OnClickListener positiveListener, String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        CustomDialog dialog = CustomDialog.createCustumDialog(context, title, message,
                postviewText, positiveListener, negativeText, negativeListener);
        dialog.show();
        return dialog;
    }

    public static CustomDialog createCustumDialog(Context context, int titleId, int messageId,
            int postviewTextId,
            DialogInterface.OnClickListener positiveTextListener, int negativeTextId,
            DialogInterface.OnClickListener negativeListener) {
        Builder builder = new Builder(context);
        builder.setTitleId(titleId).setMessageId(messageId);
        builder.setPositiveButton(postviewTextId, positiveTextListener);
        builder.setNegativeButton(negativeTextId, negativeListener);
        CustomDialog dialog = builder.create();
        return dialog;
    }

    public static CustomDialog createCustumDialog(Context context, String title, String message,
            String postviewText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        Builder builder = new Builder(context);
        builder.setTitle(title).setMessage(message);
        // The string-based helpers skip a null label, so that button's text stays null and its
        // listener stays unset.
        if (null != postviewText) {
            builder.setPositiveButton(postviewText, positiveTextListener);
        }

        if (null != negativeText) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        CustomDialog dialog = builder.create();
        return dialog;
    }

    public static CustomDialog showCustumDialog(Context context, String title, int iconId,
            String message,
            String postviewText,
            DialogInterface.OnClickListener positiveListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener) {
    	// The arguments shift here: message fills the fourth parameter of the icon variant, which
    	// becomes the message, and postviewText fills the fifth, which becomes the positive label.
    	CustomDialog dialog = CustomDialog.createCustumDialog(context, title, iconId, message,
                postviewText, positiveListener,
                negativeText, negativeListener);
        dialog.show();
        return dialog;
    }
    
    public static CustomDialog showCustumSelectionListDialog(Context context, String title, String message,
            String postviewText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener, int items, AdapterView.OnItemClickListener listener, 
            Boolean isSingleLine) {
    	
    	// Resolves the string-array resource, then delegates to the array overload.
    	return showCustumSelectionListDialog(context, title, message, postviewText, positiveTextListener, 
    			negativeText, negativeListener,
    			context.getResources().getStringArray(items), listener, isSingleLine);
    }
    
    public static CustomDialog showCustumSelectionListDialog(Context context, String title, String message,
            String postviewText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener, String[] items, AdapterView.OnItemClickListener listener,
            Boolean isSingleLine) {
        Builder builder = new Builder(context);
        builder.setTitle(title).setMessage(message);
        if (null != postviewText) {
            builder.setPositiveButton(postviewText, positiveTextListener);
        }

        if (null != negativeText) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // Set after the title and buttons; the list appears only when message is null, because
        // applyTo prefers a message over the custom view.
        builder.setSelectionItems(items, listener, isSingleLine);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    public static CustomDialog showCustumTextListDialog(Context context, String title, String message,
            String postviewText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener, int items) {
    	
    	return showCustumTextListDialog(context, title, message, postviewText, positiveTextListener, 
    			negativeText, negativeListener, context.getResources().getStringArray(items));
    }
    
    public static CustomDialog showCustumTextListDialog(Context context, String title, String message,
            String postviewText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener, String[] items) {
        Builder builder = new Builder(context);
        builder.setTitle(title).setMessage(message);
        if (null != postviewText) {
            builder.setPositiveButton(postviewText, positiveTextListener);
        }

        if (null != negativeText) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // The same rule applies: a non-null message hides these text rows.
        builder.setItems(items);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * @param postviewText 显示的内容
     */
    public static CustomDialog createCustumDialog(Context context, String title, int iconId, String postviewText,
            String positiveText, DialogInterface.OnClickListener positiveTextListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener) {
        Builder builder = new Builder(context);
        // The parameter named postviewText becomes the message, and positiveText becomes the
        // button label.
        builder.setTitle(title).setMessage(postviewText).setIconId(iconId);
        if (null != positiveText) {
            builder.setPositiveButton(positiveText, positiveTextListener);
        }

        if (null != negativeText) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        CustomDialog dialog = builder.create();
        return dialog;
    }
    
    public static CustomDialog showCustumImageDialog(Context context, String title, Drawable icon) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        // The image becomes the custom view; with no labels set, applyTo hides the whole button
        // row.
        builder.setImage(icon);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    // Only shown when the context is an activity that is not finishing
    @Override
    public void show() {
        // Context is stored by both constructors. A context that is not an
        // Activity, or one that is finishing, means nothing is shown and no error is raised.
        if ((context != null) && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            super.show();
            
            // Posted instead of run directly, so the height check happens on a later pass of the
            // message loop, after show has returned.
            mHandler.post(mAdjustHeight);
        }
    }
    
    private Runnable mAdjustHeight = new Runnable() {
    
        @Override
        public void run() {
            // Example: heightPixels 1920 and density 3.0 give a threshold of 1920 - 300 = 1620
            // pixels.
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            float scale = context.getResources().getDisplayMetrics().density;
            // Acts only when the dialog's root view is taller than the screen height minus 100dp.
            if (findViewById(R.id.do_).getMeasuredHeight() > screenHeight - 100 * scale) {
                View view = findViewById(R.id.oH);
                int titleHeight = view.getMeasuredHeight();
                View bottom = findViewById(R.id.bN);
                View container = findViewById(R.id.bJ);
                // Continuing the example, a title of 150, bottom of 1700 and container of 1400
                // give 1700 - 1400 + (120 + 150) = 570 pixels outside the container.
                int nonContainerHeight = bottom.getMeasuredHeight()
                        - container.getMeasuredHeight() + (int)(40 * scale + titleHeight);
                // Then 1920 - 570 - 300 = 1050, so the container is capped to leave the same 100dp
                // margin used by the check.
                int containerNewHeight = (int)(screenHeight - nonContainerHeight - 100 * scale);
                container.getLayoutParams().height = containerNewHeight;
                // Changing only the layout params has no visible effect until a new layout pass,
                // which this requests.
                container.requestLayout();
            }
            
        }
    };

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message to Handler's own handleMessage; this class only
		// posts runnables.
		return false;
	}

}
