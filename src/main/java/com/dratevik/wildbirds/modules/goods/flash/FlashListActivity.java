/*
 * Hosts one FlashListFragment inside this activity's layout and frames it with a title bar.
 * onCreate sets up the title first. It then creates the fragment, gives it this activity as its
 * parent controller, and swaps it into the container in one committed transaction. The system back
 * key and the title bar's back view both lead to the same processMessage call.
 */
package com.dratevik.wildbirds.modules.goods.flash;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;
import com.dratevik.wildbirds.utils.StringUtil;

public class FlashListActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.aQ);

		initTitlebar();
		FlashListFragment fragment = new FlashListFragment();
		fragment.setParentController(this);
		mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.bF, fragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// titlebar section
	private void initTitlebar() {

		// 初始化标题栏
		String title = this.getIntent().getStringExtra("title");
		// A missing or blank "title" extra falls back to the built-in default, so the title view
		// is never left empty.
		if (StringUtil.isBlank(title)) {
			title = "抢购";
		}
		((TextView) this.findViewById(R.id.gy)).setText(title);
		this.findViewById(R.id.gm).setVisibility(View.VISIBLE);
		// Clicks on this view reach onClick, which forwards them to onBackPressed.
		this.findViewById(R.id.gm).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The default finish behaviour is replaced by this message to the base class, so back does
		// whatever processMessage does for this code.
		this.processMessage(102);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gm:
			onBackPressed();
			break;
		}

	}
}
