/*
 * Builds the pull-to-refresh header for a ListView and drives its look while the user pulls. The
 * constructor inflates the container and turns 62dp into the pixel cap for a pull. setHeadView
 * then takes a separate head view, finds its progress bar and arrow, measures it and hides it.
 * During a pull, callers pass the pull distance to updatePadding, which grows the container and
 * keeps the head centred, and to updateProgress, which fills the bar. startArrowAnimation and
 * stopArrowAnimation spin the arrow while loading and stop it afterwards. Until setHeadView gets a
 * non-null view, the padding, progress and arrow calls have no effect on any view.
 */
package com.dratevik.wildbirds.ui.view.richview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.ui.view.RoundProgressBar;

public class DownRefreshHeadNewViewManager {
    private View headContainer;
    private RoundProgressBar progressBar;
    private ImageView arrowImage;

    private int headWidth;
    private int headHeight;
    /**
     * Pixel cap for the pull distance, used to scale progress to 0..100; it is set once in the
     * constructor and never changed.
     */
    private int maxPullDistance = 0;

    private View headView;
    private Context context;
    private ListView listView;

    public DownRefreshHeadNewViewManager(ListView listView) {
        this.context = listView.getContext();
        this.listView = listView;
        this.headContainer = LayoutInflater.from(context).inflate(R.layout.dX, null);
        // 62dp in pixels for this screen; at a density of 2.0 that is 124px.
        maxPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62.0f, context.getResources().getDisplayMetrics());
    }

    /**
     * A null view is ignored, so the previous head view and its children stay in use.
     */
    public void setHeadView(View v) {
        if (v != null) {
            headView = v;
            progressBar = (RoundProgressBar) headView.findViewById(R.id.ko);
            arrowImage = (ImageView) headView.findViewById(R.id.pJ);
            measureAndHideHead();
        }
    }

    /**
     * The head is measured before it is hidden so that headHeight is known while it is GONE;
     * updatePadding needs that height to centre it.
     */
    private void measureAndHideHead() {
        if (headView != null) {
            measureView(headView);
            headHeight = headView.getMeasuredHeight();
            headWidth = headView.getMeasuredWidth();
            headView.setVisibility(View.GONE);
        }
    }

    public View getContainerView() {
        return headContainer;
    }

    /**
     * 解析出view布局中宽和高构造MeasureSpec
     * 通过调用measure函数来调用onMeasure函数
     * 测量出控件中的长和宽
     * @param child 需要测量的view
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so a wrap or match width lets the view
        // report its natural width, while a fixed width is kept exactly.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive height is forced; 0, WRAP_CONTENT (-2) and MATCH_PARENT (-1) all let the
        // view choose its own height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 1.动态设置headContainer的padding
     * 2.动态设置headView的padding
     */
    public void updatePadding(int left, int top, int right, int bottom) {
        if (headView != null ) {
            // A pull of zero or less hides the head, so a collapsed header shows nothing.
            if (top <= 0) {
                headView.setVisibility(View.GONE);
            } else {
                headView.setVisibility(View.VISIBLE);
            }
            headContainer.setPadding(left, top, right, bottom);
            //让headView的中心在容器中心
            left = 0;
            right = 0;
            // Worked case: top 100, bottom 0 and headHeight 40 give the head a top padding of 80
            // and a bottom padding of -20.
            top -= getHeadHeight() / 2;
            bottom = bottom - getHeadHeight() / 2;
            headView.setPadding(left, top, right, bottom);
        }
    }

    public int getHeadWidth() {
        return headWidth;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public int getMaxPullDistance() {
        return maxPullDistance;
    }

    public int getContainerHeight() {
        return headContainer.getHeight();
    }

    /**
     * 根据下拉的距离更新进度条，最大为getMaxPullDistance()
     * @param parentViewHeight       未使用
     * @param headViewTopMargin      下拉的距离
     */
    public void updateProgress(float parentViewHeight, float headViewTopMargin) {
        // The distance is truncated to whole pixels and capped, so a pull past the cap stays at
        // 100. With a cap of 124px, a pull of 62 gives 50 and a pull of 300 gives 100.
        int topMargin = (int) headViewTopMargin;
        if (topMargin > getMaxPullDistance()) {
            topMargin = getMaxPullDistance();
        }
        int progress = topMargin * 100 / getMaxPullDistance();
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void startArrowAnimation() {
        if (arrowImage != null) {
            // Turns the arrow around its own centre once per second. A repeat count of -1 repeats
            // without end, so only stopArrowAnimation ends it.
            final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f ,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setFillAfter(true);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

    public void stopArrowAnimation() {
        if (arrowImage != null) {
            arrowImage.clearAnimation();
        }
    }
}
