/*
 * Shows the signed-in user's task list and handles taps on a task, on a title-bar button and on
 * the ranking button. onCreate registers a local receiver for login broadcasts, then either starts
 * login or requests the list straight away. A successful login broadcast triggers the same
 * request, and a cancelled one closes the screen. requestGetTaskList sends an async API call whose
 * listener fills TaskAdapter on the UI thread and switches DataLoadingView between loading,
 * success, empty and error states. Item clicks pass the chosen task to TaskUtils.openTask.
 */
package com.dratevik.wildbirds.modules.user.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.user.task.GetTaskListHelper;
import com.dratevik.wildbirds.modules.common.api.user.task.WbMsgTaskItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.login.LoginEntry;
import com.dratevik.wildbirds.modules.login.UserInfoManager;
import com.dratevik.wildbirds.modules.user.rank.RankActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;

import java.util.List;

public class TaskActivity extends BaseActivity implements View.OnClickListener {

    DataLoadingView mDataLoadingView;

    ListView mTaskListView;

    TaskAdapter mTaskAdapter;

    /**
     * Fetched once per instance from the service proxy by the "user_info" key; only onCreate reads
     * it, to decide whether login is needed first.
     */
    private UserInfoManager mUserInfoManager = (UserInfoManager) ServiceProxyFactory.getBaseProxy().getProxy("user_info");

    /**
     * Static entry point: a null context is ignored rather than throwing, and the intent carries
     * no extras.
     */
    public static void gotoPage(Context context){
        if(context != null){
            Intent intent = new Intent(context, TaskActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        // Registered before login can be started so the login result broadcast is not missed; it
        // is unregistered in onDestroy.
        WBBroadcastManager.registerLocalReceiver(mLoginReceiver, new IntentFilter("action_login"));
        // Created before initView, which attaches it to the list view.
        mTaskAdapter = new TaskAdapter(this);
        initTitlebar();
        initView();
        // When logged in, the list is requested now. Otherwise the request waits for the
        // login_success broadcast handled by mLoginReceiver.
        if (!mUserInfoManager.isLoggedIn()){
            LoginEntry.startLogin(this);
        }else{
            requestGetTaskList();
        }
    }

    private void initTitlebar(){
        TextView title = (TextView)findViewById(R.id.gy);
        title.setText("赚金币");
        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
        TextView rightBtn = (TextView)findViewById(R.id.gu);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("排行榜");
        rightBtn.setOnClickListener(this);
    }

    private void initView(){
        mDataLoadingView = (DataLoadingView)findViewById(R.id.cf);
        mTaskListView = (ListView)findViewById(R.id.hW);
        mTaskListView.setAdapter(mTaskAdapter);
        mTaskListView.setOnItemClickListener(mOnTaskItemClickListener);
    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast whose action extra is not login_success is treated as a failed login.
            // Only one that also carries isCancel=true closes this screen; any other leaves it
            // open.
            String action = intent.getStringExtra("action");
            if("login_success".equals(action)){
                requestGetTaskList();
            }else{
                final boolean cancel = intent.getBooleanExtra("isCancel", false);
                if(cancel){
                    TaskActivity.this.finish();
                }
            }
        }
    };

    final void requestGetTaskList(){
        // Shows the loading state first; the listener below replaces it with the success, empty or
        // error state.
        mDataLoadingView.dataLoading();
        GetTaskListHelper helper = new GetTaskListHelper();
        helper.setListener(mOnGetTaskListDataReceivedListener);
        new ApiHandler().sendAsync("requestGetTaskList", helper);
    }

    private OnDataReceivedListener mOnGetTaskListDataReceivedListener = new OnDataReceivedListener() {
        @Override
        public void onDataReceived(final int errorCode, int debugCode, final Object ... results) {
            // Returns early if the activity is finishing or its views and adapter are not set up,
            // so a late response does not touch a closing screen.
            if(isFinishing() || mDataLoadingView == null || mTaskListView == null || mTaskAdapter == null){
                return;
            }
            // The response is applied on the UI thread because it updates the adapter and the
            // views.
            TaskActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(errorCode == 0){
                        // errorCode 0 with at least one result counts as success, and results[0]
                        // is cast to the task list. An empty results array shows the no-content
                        // view, while an empty list inside results[0] still counts as success.
                        if(results != null && results.length != 0){
                            List<WbMsgTaskItemDO> taskItems = (List<WbMsgTaskItemDO>)results[0];
                            mTaskAdapter.setTaskItems(taskItems);
                            mTaskAdapter.notifyDataSetChanged();
                            mDataLoadingView.dataLoadSuccess();
                        }else{
                            mDataLoadingView.noContentView();
                        }
                    }else{
                        mDataLoadingView.loadError();
                    }
                }
            });
        }
    };

    private AdapterView.OnItemClickListener mOnTaskItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            if(mTaskAdapter != null){
                // The click position is shifted down by one before lookup. getItem returns null
                // for any index outside the list, so such clicks open nothing and are not tracked.
                WbMsgTaskItemDO msgTaskItemDO = mTaskAdapter.getItem(i - 1);
                if(msgTaskItemDO != null){
                    // The "do" event is tracked only when a task is actually opened.
                    StaUtils.trackPageEvent(getPageName(), "do");
                    TaskUtils.openTask(TaskActivity.this, msgTaskItemDO);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        WBBroadcastManager.unregisterLocalReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.gm:
                processMessage(101);
                break;
            case R.id.gu:
                StaUtils.trackPageEvent(getPageName(), "ranking");
                gotoRank();
                break;
            default:
        }
    }

    private void gotoRank(){
        startActivity(new Intent(this, RankActivity.class));
    }
}
