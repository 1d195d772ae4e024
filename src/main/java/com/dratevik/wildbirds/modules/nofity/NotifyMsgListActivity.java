/*
 * Shows the paged notification list and sends taps on its rows to other screens. onCreate puts
 * NotifyMsgBusiness behind a WBListDataLogic with pages of 20, binds that logic and the adapter to
 * the list view, and zeroes the in-memory notification count. Loading starts through the list
 * logic's cache path, and reloads come from the retry handler and from pull-to-refresh. A row tap
 * sets the item's isNotified to 1 and opens a screen chosen by its notifyMessageId. Avatar taps
 * come back from the adapter as EVENT_AVATAR_CLICKED through processMessageDelegate.
 */
package com.dratevik.wildbirds.modules.nofity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.MainActivity;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.modules.comment.CommentActivity;
import com.dratevik.wildbirds.modules.common.api.notify.WbMsgNotifyMsgItemDO;
import com.dratevik.wildbirds.modules.common.statistics.StaUtils;
import com.dratevik.wildbirds.modules.detail.DetailActivity;
import com.dratevik.wildbirds.modules.user.selfpicture.SelfPictureActivity;
import com.dratevik.wildbirds.modules.user.userpage.UserpageActivity;
import com.dratevik.wildbirds.ui.view.DataLoadingView;
import com.dratevik.wildbirds.ui.view.richview.WBItem;
import com.dratevik.wildbirds.ui.view.richview.WBListDataLogic;
import com.dratevik.wildbirds.ui.view.richview.WBListView;
import com.dratevik.wildbirds.ui.view.richview.WBPullDownToRefreshControler;
import com.dratevik.wildbirds.utils.NetWorkUtils;
import com.dratevik.wildbirds.utils.WBLog;

public class NotifyMsgListActivity
        extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DataLoadingView mDataLoadingView;
    private WBListView mListView;

    private NotifyMsgAdapter mAdapter;
    private NotifyMsgBusiness mBusiness;
    WBListDataLogic mListDataLogic;
    SafeHandler mHandler;

    @Override
    protected String getPageName() {
        return "Page_Message";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc);
        // Created before initView, because the pull-to-refresh listener posts its delayed reload
        // on this handler.
        mHandler = new SafeHandler();
        this.mAdapter = new NotifyMsgAdapter(this);
        // Makes this activity the adapter's controller, so avatar events from clickedView come
        // back here.
        this.mAdapter.setController(this);
        this.mBusiness = new NotifyMsgBusiness();
        this.mListDataLogic = new WBListDataLogic();
        this.mListDataLogic.setListLogic(this.mBusiness);
        // NotifyMsgBusiness receives a page size in fetchList and divides the start position by it
        // to get the page index.
        this.mListDataLogic.setPageSize(20);

        initTitlebar();
        initView();
        // Looks up the service registered under "notify" and casts it to NofityManager. Only the
        // notification count is zeroed; the private-letter count is left as it is.
        final NofityManager nofityMgr = (NofityManager) ServiceProxyFactory.getBaseProxy()
                .getService("notify");
        nofityMgr.resetNotifyCount();
    }

    private void initTitlebar() {
        final TextView tipsTxt = (TextView) findViewById(R.id.gy);
        tipsTxt.setText("通知");

        findViewById(R.id.gm).setVisibility(View.VISIBLE);
        findViewById(R.id.gm).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gm:
                // A tap on the gm view sends event 101 through the base class message handling.
                processMessage(101);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mDataLoadingView = (DataLoadingView) findViewById(R.id.cf);
        // Of the two click handlers, the first reloads the list and the second opens the device's
        // wireless settings.
        WBListDataLogic.DefaultStateListener dataStateListener = new WBListDataLogic.DefaultStateListener(mDataLoadingView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListDataLogic != null) {
                    mListDataLogic.reload();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkUtils.openWirelessSettings();
            }
        });

        mListView = (WBListView) findViewById(R.id.hW);
        mListView.bindDataLogic(mAdapter, mListDataLogic, dataStateListener);
        mListView.setOnItemClickListener(this);
        mListView.enableDownRefresh(true);
        mListView.setPullDownHeadView(findViewById(R.id.hN));
        mListView.setPullDownRefreshStateListener(new WBPullDownToRefreshControler.StateListener() {
            @Override
            public void onRefresh() {
                // Waits 350 ms after the pull gesture before reloading.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListDataLogic.reload();
                    }
                }, 350);
            }
        });
        // Starts through the cache path; NotifyMsgBusiness.fetchCache always returns null.
        this.mListDataLogic.loadCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListDataLogic != null) {
            // Releases the list logic after the base class teardown.
            mListDataLogic.destroy();
        }
    }

    @Override
    protected boolean processMessageDelegate(int eventCode, Object... args) {
        switch (eventCode) {
            case NotifyMsgAdapter.EVENT_AVATAR_CLICKED:
                // Null args break out of the switch and still return true, so the event counts as
                // handled.
                if (args == null) {
                    break;
                }

                try {
                    // Empty args or a first argument of another type throw inside the try and are
                    // only logged.
                    final WbMsgNotifyMsgItemDO data = (WbMsgNotifyMsgItemDO) args[0];
                    if (data != null) {
                        StaUtils.trackPageEvent(getPageName(), "page");
                        UserpageActivity.gotoPage(this, data.notifyUserName, data.notifyNickName);
                    }
                } catch (Throwable e) {
                    WBLog.logException(e);
                }
                break;
            default:
                return super.processMessageDelegate(eventCode, args);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListDataLogic == null || mAdapter == null) {
            return;
        }

        // Looks up the data item one position before the tapped row, e.g. position 1 maps to item
        // 0.
        final WBItem item = this.mListDataLogic.getItem(position - 1);
        if (item == null) {
            return;
        }

        final WbMsgNotifyMsgItemDO data = (WbMsgNotifyMsgItemDO) item.getData();
        if (data == null) {
            return;
        }

        // Changes the item in place and redraws the list, so the row's state updates before the
        // screen changes.
        data.isNotified = 1;
        mAdapter.notifyDataSetChanged();

        StaUtils.trackPageEvent(getPageName(), "itemClick");

        // Types 1 and 2 open comments, 3 and 11 open the detail page, and 6 opens the sender's
        // user page. Types 7 and 8 only mark the item and track the tap. Type 9 opens MainActivity
        // with fragIndex 4 and closes this screen, and 10 and 12 open SelfPictureActivity.
        if (data.notifyMessageId == 1 || data.notifyMessageId == 2) {
            CommentActivity.gotoPage(this, data.isUgc, String.valueOf(data.type), String.valueOf(data.typeId), "NotifyMsgLst", "from_notify_msg_list");
        } else if (data.notifyMessageId == 3) {
            DetailActivity.gotoDetail(this, "NotifyMsgLst", data.isUgc, data.type, data.typeId);
        } else if (data.notifyMessageId == 6) {
            UserpageActivity.gotoPage(this, data.notifyUserName, data.notifyNickName);
        } else if (data.notifyMessageId == 7 || data.notifyMessageId == 8) {
        } else if (data.notifyMessageId == 9) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragIndex", 4);
            startActivity(intent);
            // Removes this list from the back stack after starting MainActivity.
            finish();
        } else if (data.notifyMessageId == 10) {
            Intent intent = new Intent(this, SelfPictureActivity.class);
            startActivity(intent);
        } else if (data.notifyMessageId == 11) {
            DetailActivity.gotoDetail(this, "NotifyMsgLst", data.isUgc, data.type, data.typeId);
        } else if (data.notifyMessageId == 12) {
            Intent intent = new Intent(this, SelfPictureActivity.class);
            startActivity(intent);
        }
    }

}
