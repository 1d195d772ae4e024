/*
 * Builds the header block of the comment list, showing hot comments and their count. The
 * constructor inflates the layout with the hot section hidden and sends an asynchronous request
 * for the first 20 hot comments. dataListener stores the returned list in items and posts
 * rendering through the SafeHandler. renderComments rebuilds one row per comment, shows the count
 * and reveals the section. Avatar, support and row clicks are matched against items by their
 * position tag and forwarded through processMessage with this controller's event codes. A first
 * support click also marks the item supported locally and re-renders. onDestroy releases and
 * clears the handler, and any response arriving after that is dropped.
 */
package com.dratevik.wildbirds.modules.comment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.app.base.BaseController;
import com.dratevik.wildbirds.core.connector.ApiHandler;
import com.dratevik.wildbirds.modules.common.api.OnDataReceivedListener;
import com.dratevik.wildbirds.modules.common.api.comment.GetHotCommentListHelper;
import com.dratevik.wildbirds.modules.common.api.comment.WbMsgCommentListReq;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.List;

/**
 * @Description 评论列表页面的header区域的评论。包括热门评论及其数量。
 */
public class CommentListHeaderController extends BaseController {

    /** 点击头像的事件 */
    public static final int EVENT_AVATAR_CLICKED = 2000;
    /** 顶按钮被点击 */
    public static final int EVENT_SUPPORT_CLICKED = 2001;
    /** Item被点击 */
    public static final int EVENT_ITEM_CLICKED = 2002;
    /**
     * Becomes null in onDestroy; dataListener checks it to ignore late responses.
     */
    SafeHandler handler;
    private View rootView;
    private View hotContainer;
    private LinearLayout listContainer;
    private TextView countText;
    /**
     * Shared by dataListener, renderComments and both click listeners, and replaced by each
     * successful response.
     */
    List<CommentItem> items;
    private int isUgc;
    private int type;
    private long typeId;

    private OnDataReceivedListener dataListener = new OnDataReceivedListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onDataReceived(int messageType, int code, Object... responseData) {
            if (handler == null) {
                return;
            }
            // Only code 0 is treated as success; other codes leave the header unchanged.
            if (code == 0) {
                if (responseData != null && responseData.length > 0) {
                    try {
                        if (items != null) {
                            items.clear();
                        }
                        // If the cast fails, the catch logs the error and items keeps the old
                        // list, which has already been cleared.
                        items = (List<CommentItem>) responseData[0];
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The runnable reads the items field when it runs, not when it was
                                // posted, so a newer response that arrives first is the one
                                // rendered.
                                renderComments(items);
                            }
                        });
                    } catch (Throwable e) {
                        WBLog.logException(e);
                    }
                }
            }
        }
    };

    public CommentListHeaderController(Context clientContext, int isUgc, int type, long typeId) {
        super(clientContext);
        this.isUgc = isUgc;
        this.type = type;
        this.typeId = typeId;
        handler = new SafeHandler();
        initViews();

        requestHotComments();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    private void initViews() {
        rootView = View.inflate(mContext, R.layout.ad, null);
        hotContainer = rootView.findViewById(R.id.bu);
        listContainer = (LinearLayout) rootView.findViewById(R.id.bs);
        countText = (TextView) rootView.findViewById(R.id.bt);
        hotContainer.setVisibility(View.GONE);
    }

    public void requestHotComments() {
        // 请求热门评论列表
        WbMsgCommentListReq clReq = new WbMsgCommentListReq();
        clReq.pageIndex = 0;
        // The count shown later is the size of the returned list, not a server-side total.
        clReq.pageSize = 20;
        clReq.isUgc = this.isUgc;
        clReq.type = this.type;
        clReq.typeId = this.typeId;
        GetHotCommentListHelper helper = new GetHotCommentListHelper(clReq);
        helper.setListener(dataListener);
        new ApiHandler().sendAsync("requestGetHotCommentListHelper", helper);
    }

    final void renderComments(List<CommentItem> comments) {
        // A null or empty list leaves the hot section hidden and any earlier rows in place.
        if (comments != null && !comments.isEmpty()) {
            int size = comments.size();
            countText.setText("(" + size + ")");
            // Clearing first makes a re-render after a support click replace the rows instead of
            // appending duplicates.
            listContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                View v = View.inflate(mContext, R.layout.ae, null);
                if (i == size - 1) {
                    v.findViewById(R.id.ds).setVisibility(View.GONE);
                }
                CommentListViewHolder cvh = new CommentListViewHolder(mContext, v,
                        avatarClickListener);
                // The holder tags its avatar and support views with position i. The row itself
                // gets the same position under R.id.ob so that rowClickListener can find its item.
                cvh.bind(comments.get(i), i, null);
                v.setTag(R.id.ob, i);
                v.setOnClickListener(rowClickListener);
                listContainer.addView(v);
            }
            hotContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // The handler is released before the field is cleared, so dataListener stops posting
            // at once.
            handler.release();
            handler = null;
        }
    }

    /**
     * The avatar and support views of each header row use this listener, while taps on the rest of
     * the row go to rowClickListener.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (items != null && !items.isEmpty()) {
                String eventTag = (String) v.getTag(R.id.oa);
                int event = -1;
                if ("avatar".equals(eventTag)) {
                    event = EVENT_AVATAR_CLICKED;
                } else if ("support".equals(eventTag)) {
                    event = EVENT_SUPPORT_CLICKED;
                }
                if (event != -1) {
                    Object tag = v.getTag(R.id.ob);
                    if (tag != null) {
                        int position = (Integer) tag;
                        // The bounds check guards against a newer response that replaced items
                        // with a shorter list after these rows were drawn.
                        if (position < items.size()) {
                            CommentItem item = items.get(position);
                            processMessage(event, item, position);
                            // The controller is notified before the local change. Only an
                            // unsupported item is updated, so a count of 5 becomes 6 once, and
                            // repeated taps send the event again without raising the count.
                            if (event == EVENT_SUPPORT_CLICKED) {
                                if (!item.isSupport) {
                                    item.isSupport = true;
                                    item.supportNumber++;
                                    renderComments(items);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (items != null && !items.isEmpty()) {
                Object tag = v.getTag(R.id.ob);
                if (tag != null) {
                    int position = (Integer) tag;
                    if (position < items.size()) {
                        CommentItem item = items.get(position);
                        processMessage(EVENT_ITEM_CLICKED, item, position);
                    }
                }
            }
        }
    };

}
