/*
 * Tracks a pull-down gesture on a ListView's header and drives a four-state machine: done,
 * pulling, ready (pulled to at least the maximum distance) and refreshing. The owning list feeds
 * it touch events through onTouch, its first visible position through setListOffset, and scroller
 * positions through updateScroll. Dragging sets the header's padding directly; releasing calls
 * settle, which starts a Scroller animation toward the refresh height or full collapse, and
 * entering refreshing notifies the listener. reset, posted through the handler, returns to done
 * and collapses. Nothing reacts to touches until setStateListener enables it.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;

import com.dratevik.wildbirds.app.SafeHandler;
import com.dratevik.wildbirds.utils.WBLog;

public class WBPullDownToRefreshControler {

    public static final int SCROLL_DURATION = 350;

    // 状态
    public static final int STATE_READY = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    /**
     * Starting state and the state resetTask returns to; done means the header is collapsed or
     * collapsing.
     */
    private static final int DEFAULT_STATE = STATE_DONE;

    private static final String TAG = "DownRefreshNewControler";

    // 当前状态
    int state;

    /**
     * Turned on only by setStateListener and never turned off here.
     */
    private boolean enabled;

    private int lastRawY;

    private int startY;
    private int startX;

    /**
     * True while a drag that began with the list at its top is being followed; cleared on every
     * release.
     */
    private boolean touchTracking;

    // 列表视图
    private ListView listView;
    // 下拉刷新头管理器
    DownRefreshHeadNewViewManager headManager;

    /**
     * Posted 600 ms after a collapse starts; settle removes it on entering refreshing, so a
     * pending hide cannot stop the arrow animation of a new refresh.
     */
    private Runnable hideTask = new Runnable() {
        public void run() {
            headManager.stopArrowAnimation();
        }
    };

    /**
     * Runs on the handler so reset can drop pending callbacks first and then collapse from the
     * done state.
     */
    private Runnable resetTask = new Runnable() {

        @Override
        public void run() {
            state = DEFAULT_STATE;
            settle();
        }
    };

    // 事件处理器
    private SafeHandler handler;

    /**
     * True from animateToState until updateScroll reports the scroller finished; drags are ignored
     * meanwhile.
     */
    private boolean animating = false;

    private Scroller scroller;

    /**
     * Previous damped drag, passed to updateProgress with the new one; zeroed on every release.
     */
    private int lastDelta = 0;

    /**
     * First visible adapter position from the list; zero means the header row is showing, the only
     * case in which a drag starts tracking.
     */
    private int listOffset;

    private StateListener stateListener;

    public WBPullDownToRefreshControler(ListView listView, Scroller scroller) {
        this.scroller = scroller;
        this.listView = listView;
        handler = new SafeHandler();
        // The header container is added to the list once, at construction.
        headManager = new DownRefreshHeadNewViewManager(listView);
        listView.addHeaderView(headManager.getContainerView());
        state = DEFAULT_STATE;
        this.enabled = false;
    }

    public void setHeadView(View head) {
        headManager.setHeadView(head);
    }


    public void onTouch(MotionEvent event) {
        if (!enabled) { return; }

        // 如果正在执行动画，则refreshControl停止对事件的处理
        if(animating) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                touchTracking = false;
                lastDelta = 0;
            }
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastRawY = (int) event.getRawY();
                if (listOffset == 0 && !touchTracking) {
                    // ACTION_DOWN 表明拖动/滚动开始了
                    touchTracking = true;
                    startY = (int) event.getRawY();
                    startX = (int) event.getRawX();
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                // Release turns ready into refreshing and pulling or done into done, then
                // animates; during a refresh the state is left alone.
                if (state != STATE_REFRESHING) {
                    if (state == STATE_READY) {
                        state = STATE_REFRESHING;
                        settle();
                    } else {
                        state = STATE_DONE;
                        settle();
                    }

                }
                touchTracking = false;
                lastDelta = 0;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getRawY();
                int x = (int) event.getRawX();
                // If the drag began below the top, tracking starts at the first move made once the
                // list reaches the top, using that move as the origin.
                if (!touchTracking) {
                    if (listOffset == 0) {
                        touchTracking = true;
                        startY = y;
                        startX = x;
                    }
                }

                int deltaY = y - startY;
                int deltaX = x - startX;
                // Integer division makes the ratio zero whenever horizontal travel exceeds
                // vertical, e.g. deltaY 20 and deltaX 30 give 0, so mostly sideways drags and
                // drags during a refresh are ignored.
                if((deltaX != 0 && Math.abs(deltaY / deltaX) < 1) || state == STATE_REFRESHING) {
                    break;
                }

                if (touchTracking) {
                    // The header grows at a third of finger travel, e.g. 90 px of drag gives 30.
                    deltaY /= 3;

                    // 进度使用未截断的拖动距离
                    headManager.updateProgress(lastDelta, deltaY);
                    lastDelta = deltaY;

                    if (deltaY < 0) {
                        deltaY = 0;
                    }

                    // The maximum pull distance separates pulling from ready in both directions;
                    // pushing back to the start or above it returns pulling to done.
                    if (state == STATE_READY) {
                        if (deltaY != 0) {
                            // Keeping the list at row 0 stops it from scrolling while the header
                            // stretches.
                            listView.setSelection(0);
                        }

                        if (deltaY < headManager.getMaxPullDistance()) {
                            state = STATE_PULLING;
                        }
                    } else if (state == STATE_PULLING) {
                        if (deltaY != 0) {
                            listView.setSelection(0);
                        }

                        if (deltaY >= headManager.getMaxPullDistance()) {
                            state = STATE_READY;
                        } else if (deltaY == 0) {
                            state = STATE_DONE;
                        }
                    } else if (state == STATE_DONE) {
                        if (deltaY > 0) {
                            state = STATE_PULLING;
                        }
                    }

                    // The clamped distance is split evenly between top and bottom padding, e.g. 30
                    // gives 15 each.
                    headManager.updatePadding(0, deltaY / 2, 0, deltaY / 2);
                }
            }
            break;
        }
    }

    /**
     * currY is the container height the scroller has reached, halved into padding the same way as
     * during a drag.
     */
    public void updateScroll(int currY, boolean busy) {
        if (animating) {
            if (busy) {
                headManager.updatePadding(0, currY / 2, 0, currY / 2);
            } else {
                animating = false;
            }
        }
    }

    public void setListOffset(int offset) {
        listOffset = offset;
    }

    final void settle() {
        if (state == STATE_REFRESHING) {
            WBLog.debug(TAG, "刷新造成scroll");
            // Dropping a pending hide keeps the arrow running for this refresh.
            handler.removeCallbacks(hideTask);
            animateToState(state);
            headManager.startArrowAnimation();
            notifyRefresh();
        } else if (state == STATE_DONE) {
            WBLog.debug(TAG, "刷新完成造成scroll");
            animateToState(state);
            scheduleHide();
        }
    }

    private void scheduleHide() {
        handler.postDelayed(hideTask, 600);
    }

    /**
     * The parameter shadows the field. The scroll starts at the current container height: with top
     * 200 and a maximum of 120, refreshing gives dest -80 and settles at 120, while done gives
     * -200 and ends at 0.
     */
    public void animateToState(int state) {
        // 当前container高度
        int top = headManager.getContainerHeight();
        if (top == 0) {
            // 恰好为0时不必做动画
            return;
        }
        // 滚动距离
        int dest;
        if (state == STATE_REFRESHING) {
            // 滚动到刷新位置
            dest = headManager.getMaxPullDistance() - top;
        } else if (state == STATE_DONE) {
            // 完全收起
            dest = -top;
        } else {
            // 其他状态不滚动
            dest = 0;
        }
        animating = true;
        // The Scroller only computes values; invalidate leads to the list's computeScroll, which
        // reads them and calls updateScroll.
        scroller.startScroll(0, top, 0, dest, SCROLL_DURATION);
        listView.invalidate();
    }

    // ----------------------------------------------
    // 状态变化监听器
    // ----------------------------------------------

    // 状态变化监听器接口
    public static interface StateListener {
        // 刷新开始时触发
        public void onRefresh();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        enabled = true;
    }

    private void notifyRefresh() {
        if (stateListener != null) {
            stateListener.onRefresh();
        }
    }

    /**
     * Clears every pending callback, including a scheduled hide, then posts resetTask to run on
     * the handler's next turn.
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(resetTask, 0);
    }

    public void destroy() {
        handler.destroy();
    }
}
