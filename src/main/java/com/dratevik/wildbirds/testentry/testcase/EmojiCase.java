/*
 * Test panel that shows one line of text mixing two supplementary-plane characters with one Basic
 * Multilingual Plane character. All the work happens in init; the lifecycle callbacks are empty.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dratevik.android.testentry.ITestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.R;

@UITestCase(title="emoji test", enabled = true)
public class EmojiCase implements ITestCase {
	private View rootView;
	private TextView emojiText;

	@Override
	public String getName() {
		return "emoji test";
	}

	@Override
	public void init(Context context) {
		// rootView and emojiText stay null until init runs, so getCaseView returns null before
		// that.
		rootView = View.inflate(context, R.layout.dm, null);
		emojiText = (TextView) rootView.findViewById(R.id.ov);
		StringBuilder str = new StringBuilder();
		str.append("emoji test: ");
		// Each of these two escapes is a high and low surrogate pair that forms a single
		// supplementary character. Such a character takes two chars in a Java String, unlike the
		// single char appended last.
		str.append("\uD83D\uDE01");
		str.append("\uD83D\uDE0D");
		str.append("\u263A");
		emojiText.setText(str.toString());
	}

	@Override
	public View getCaseView() {
		return rootView;
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResultDelegate(int requestCode, int resultCode,
			Intent data) {
	}
}
