/*
 * Inflates one layout in the constructor and returns that same view from getContentView, keeping
 * no other state.
 */
package com.dratevik.wildbirds.modules.home;

import android.content.Context;
import android.view.View;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseController;

/**
 * @Description 关注功能控制类
 */
public class AttentionController extends BaseController {

	private Context context;
	
	private View contentView;
	
	public AttentionController(Context context) {
		super(context);
		this.context = context;
		// Inflated with no parent, so whoever calls getContentView attaches the view to a
		// container.
		contentView = View.inflate(this.context, R.layout.aI, null);
	}

	@Override
	public View getContentView() {
		return contentView;
	}

}
