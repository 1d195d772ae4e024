/*
 * Shows the signed-in user's item list by hosting the view of a MyIssueController inside this
 * activity's content container. onCreate sets the layout, builds the controller with the current
 * user name, then fills the titlebar and container. Back-button clicks and item-click events from
 * the list go through processMessage into processMessageDelegate. onDestroy releases the
 * controller along with the activity.
 */
package com.dratevik.wildbirds.modules.user.ugc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.datatype.ContentUIItem;
import com.dratevik.wildbirds.datatype.GoodsItem;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.utils.WBLog;

@Deprecated
public class MyIssueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up from the shared service registry under "user_info"; only getUserName is used, and
     * its result is handed to the controller as the user id.
     */
    private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getInstance()
            .getService("user_info");
    private MyIssueController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_issue_activity);
        // The controller must exist before initView, which adds its content view to the container;
        // the controller's constructor already builds that view and starts the first load.
        mController = new MyIssueController(this, mUserInfoManager.getUserName());
        mController.setParentController(this);
        initTitlebar();
        initView();
    }

    private void initTitlebar() {
        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText("我的装备");
        findViewById(R.id.titlebar_left_button).setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar_left_button).setOnClickListener(this);
    }

    private void initView() {
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        container.addView(mController.getContentView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller is torn down after the base activity; its onDestroy destroys the list
        // data logic and clears its delayed-refresh handler.
        if (mController != null) {
            mController.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_button: {
                // The back button does not call finish here; it sends event 101 through
                // processMessage, and this class leaves that event to the base delegate.
                processMessage(101);
                break;
            }
        }
    }

    @Override
    protected boolean processMessageDelegate(int eventId, Object... data) {
        switch (eventId) {
            // Item clicked: open the detail page
            case 1001: {
                // A click event with no payload is still reported as handled, so it never reaches
                // the base delegate.
                if (data == null) {
                    return true;
                }
                // The payload must be a ContentUIItem followed by two Integers. A wrong type or a
                // shorter array is logged, and the detail page is not opened.
                try {
                    GoodsItem goodsItem = ((ContentUIItem) data[0]).goodsItem;
                    int positionInStart = (Integer) data[1];
                    int positionInParent = (Integer) data[2];
                    DetailActivity.gotoDetail(this, goodsItem);
                } catch (Throwable e) {
                    WBLog.printStackTrace(e);
                }
                return true;
            }
            default: {
                // Every event other than 1001 is left to the base activity.
                return super.processMessageDelegate(eventId, data);
            }
        }
    }
}
