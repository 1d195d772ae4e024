/*
 * Shows a TagsView holding four fixed sample tags and lets the user drag it across the screen. The
 * drag works by adding raw-coordinate deltas to its FrameLayout margins. A move is ignored when it
 * would push the view further past the left, top or right screen edge, or past the bottom edge
 * less the status bar.
 */
package com.dratevik.wildbirds.modules.image;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.base.BaseActivity;
import com.dratevik.wildbirds.ui.view.imagetags.TagsView;
import com.dratevik.wildbirds.utils.UiUtils;

@Deprecated
public class ImageTagActivity extends BaseActivity{
    TagsView mTagsView;
    /**
     * The last raw pointer position, updated on every move even when the move is blocked, so
     * blocked distance is not saved up and applied later.
     */
    int mLastX;
    int mLastY;
    private View.OnTouchListener mOnTagTouchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();

                    // Consuming the press is what makes the following MOVE events reach this
                    // listener.
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int deltaX = nowX - mLastX;
                    int deltaY = nowY - mLastY;
                    mLastX = nowX;
                    mLastY = nowY;
                    int curLeft = mTagsView.getLeft();
                    // Each check breaks out of the whole move, so a blocked horizontal step also
                    // drops that event's vertical step. For example, dragging down-left while the
                    // left edge is at 0 moves nothing.
                    if (deltaX < 0 && curLeft <= 0) {
                        break;
                    } else if (deltaX > 0
                            && (curLeft + mTagsView.getWidth()) >= UiUtils.getScreenWidth()) {
                        break;
                    }

                    int curTop = mTagsView.getTop();
                    if (deltaY < 0 && curTop <= 0) {
                        break;
                    } else if (deltaY > 0
                            && (curTop + mTagsView.getHeight()) >= UiUtils.getScreenHeight()
                            - UiUtils.getStatusBarHeight()) {
                        break;
                    }

                    // This cast needs the TagsView's parent to be a FrameLayout; the margins are
                    // then changed in place and applied again.
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mTagsView
                            .getLayoutParams();
                    params.leftMargin += deltaX;
                    params.topMargin += deltaY;
                    mTagsView.setLayoutParams(params);
                }

                // MOVE falls through to here, and every path except the press returns false.
                default:
                    break;
            }
            return false;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk);
        mTagsView = (TagsView) findViewById(R.id.gL);
        mTagsView.setOnTouchListener(mOnTagTouchListener);
        
        mTagsView.addTag("测试1", 1);
        mTagsView.addTag("测试2", 2);
        mTagsView.addTag("测试3", 3);
        mTagsView.addTag("测试4", 4);
    }

}
