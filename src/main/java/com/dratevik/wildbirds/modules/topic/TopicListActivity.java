/*
 * Hosts the topic list in R.id.bF by placing a new TopicListFragment there whenever the activity
 * is created. The fragment's parent controller is set to this activity before the transaction
 * commits.
 */
package com.dratevik.wildbirds.modules.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseFragmentActivity;

/**
 * 专题列表页面
 */
public class TopicListActivity extends BaseFragmentActivity {

	// Fragment管理
	private FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dy);
		TopicListFragment topicListFragment = new TopicListFragment();
		topicListFragment.setParentController(this);
		mFragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.bF, topicListFragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
