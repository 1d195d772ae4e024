/*
 * Full-screen page that shows one URL in the WebView managed by the inherited WbWebviewController.
 * Callers start it through gotoPage, which URL-encodes the address into the intent. onCreate
 * decodes it, finishes at once if nothing usable remains, sets up the title bar and loads the
 * page. When no title was passed, the title bar follows the page's own title. The back button
 * walks WebView history before leaving, and for non-file URLs a menu offers opening the address in
 * the system browser.
 */
package com.dratevik.wildbirds.modules.common.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 用于展示网页的webview接口。
 */
public class WBWebviewActivity extends WbWebviewBaseActivity implements View.OnClickListener{

    private String mUrl;
    private String mTitle;
    private boolean isHideTitlebar;

    public static void gotoPage(Context ctx, String url) {
        gotoPage(ctx, url, null);
    }

    public static void gotoPage(Context ctx, String url, String title) {
        gotoPage(ctx, url, title, false);
    }

    /**
     * A null context or empty URL starts nothing. The URL is encoded here and decoded in onCreate,
     * and failures such as a missing target activity are only logged.
     */
    public static void gotoPage(Context ctx, String url, String title, boolean hideTitlebar) {
        if (ctx == null || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Intent intent = new Intent(ctx, WBWebviewActivity.class);
            intent.putExtra("url", URLEncoder.encode(url, "UTF-8"));
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            intent.putExtra("hide_titlebar", hideTitlebar);
            ctx.startActivity(intent);
        } catch (Throwable t) {
            WBLog.logException(t);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dY);
        try {
            // A missing extra makes decode throw. The exception is logged and mUrl stays null,
            // which the check below turns into finish().
            mUrl = URLDecoder.decode(getIntent().getStringExtra("url"), "UTF-8");
        } catch (Throwable t) {
            WBLog.logException(t);
        }

        mTitle = getIntent().getStringExtra("title");

        isHideTitlebar = getIntent().getBooleanExtra("hide_titlebar", false);

        // initTitlebar calls mUrl.startsWith, so it must only run after this check.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        } else {
            initTitlebar();
        }

        mWebviewController.initWithActivity(this);
        // The listener is only installed when no title was passed, so a caller's title is never
        // replaced. An empty page title falls back to a string resource.
        if (TextUtils.isEmpty(mTitle)) {
            mWebviewController.setListener(new WbWebviewController.WebviewControllerListener() {
                @Override
                public void onTitleReceived(String title) {
                    TextView tvTitle = (TextView) findViewById(R.id.gy);
                    tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.cf) : title);
                }
            });
        }

        mWebviewController.loadUrl(mUrl);
    }

    private void initTitlebar() {
        if (isHideTitlebar) {
            findViewById(R.id.oN).setVisibility(View.GONE);
        } else {
            TextView tvTitle = (TextView) findViewById(R.id.gy);
            tvTitle.setText(mTitle);

            findViewById(R.id.oN).setVisibility(View.VISIBLE);

            findViewById(R.id.gm).setVisibility(View.VISIBLE);
            findViewById(R.id.gm).setOnClickListener(WBWebviewActivity.this);

            // file URLs get no menu, so the browser option is only offered for other schemes.
            if (!mUrl.startsWith("file")) {
                TextView tvMenu = (TextView) findViewById(R.id.gu);
                tvMenu.setText(R.string.bf);
                tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                tvMenu.setVisibility(View.VISIBLE);
                tvMenu.setOnClickListener(WBWebviewActivity.this);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title-bar back button when there is no
        // history left.
        processMessage(102);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gm:
            if (mWebviewController.canGoBack()) {
                mWebviewController.goBack();
            } else {
                processMessage(102);
            }
            break;
        case R.id.rQ:
            // Dismisses the popup first, then opens mUrl: the address this activity was started
            // with, not necessarily the page now shown.
            closeOptionPopwindow();
            openSystemBrowser();
            break;
        case R.id.gu:
            openOptionPopwindow(findViewById(R.id.gu));
            break;
        }
    }

    private PopupWindow mPopupWindow;

    private void openOptionPopwindow(View parent) {
        // The popup is built once and reused, 180 dp wide, as tall as its content, and focusable.
        if (mPopupWindow == null) {
            View contentView = (View) View.inflate(this, R.layout.ea, null);
            contentView.findViewById(R.id.rQ).setOnClickListener(this);

            mPopupWindow = new PopupWindow(contentView, UiUtils.dpToPx(180.0F), LayoutParams.WRAP_CONTENT, true);
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeOptionPopwindow();
                    // Any touch on the content closes the popup; returning false leaves the event
                    // unconsumed.
                    return false;
                }
            });
        }
        mPopupWindow.showAsDropDown(parent);
    }

    final void closeOptionPopwindow() {
        // Does nothing when the popup was never built or is already hidden.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void openSystemBrowser() {
        Utils.openInBrowser(this, mUrl);
    }
}
