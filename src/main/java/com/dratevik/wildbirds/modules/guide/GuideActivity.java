/*
 * Shows a three-page swipeable welcome pager and leaves for main or login when the view with id gh
 * is clicked, or when the user flings left on the last page. The page-change listener sets
 * mSlipCanFinish only on the last page. While it is set, dispatchTouchEvent feeds every event to a
 * VelocityTracker and measures the swipe before passing the event on, then calls gotoMain on
 * release if the last move qualified. All three pages are inflated once in onCreate and reused by
 * the adapter.
 */
package com.dratevik.wildbirds.modules.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎画面
 */
public class GuideActivity extends BaseGuideActivity implements View.OnClickListener{

    public static void gotoPage(Context context){
        if(context != null){
            context.startActivity(new Intent(context, GuideActivity.class));
        }
    }

    private ViewPager mGuideViewPager;
    private List<View> mViews;
    GuidePagerAdapter mGuidePagerAdapter;
    private int[] mImgResIds = new int[]{
            R.drawable.bR, R.drawable.bS, R.drawable.bT
    };
    private View mGuideBtn;
    boolean mSlipCanFinish;

    private float mXDown;
    private float mYDown;
    private float mXMove;
    private float mYMove;
    private static final int XDISTANCE_MIN = 150;// 滑动的最小距离
    private static final int XSPEED_MIN = 200;// 滑动的最小速度

    private VelocityTracker mVelocityTracker;

    private boolean mCanGotoMain = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ba);

        // Three copies of one layout; each gets its own drawable in instantiateItem, which indexes
        // mImgResIds by page position, so mViews must not be longer than mImgResIds.
        mViews = new ArrayList<View>();
        mViews.add(View.inflate(this, R.layout.bb, null));
        mViews.add(View.inflate(this, R.layout.bb, null));
        mViews.add(View.inflate(this, R.layout.bb, null));
        mGuidePagerAdapter = new GuidePagerAdapter();
        mGuideViewPager = (ViewPager)findViewById(R.id.gl);
        mGuideViewPager.setAdapter(mGuidePagerAdapter);
        mGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 arms the swipe-to-finish check; moving back to
                // an earlier page clears it.
                if(position == mGuidePagerAdapter.getCount() - 1){
                    mSlipCanFinish = true;
                }else{
                    mSlipCanFinish = false;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mGuideBtn = findViewById(R.id.gh);
        mGuideBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.gh:{
                gotoMain();
                break;
            }
        }
    }
    class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mViews == null ? 0 : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view itself is returned as the page key, which is why isViewFromObject
            // can compare by identity; destroyItem only detaches it, so the same view can be added
            // again later.
            View v = mViews.get(position);
            ImageView iv = (ImageView)v.findViewById(R.id.gj);
            iv.setImageResource(mImgResIds[position]);
            container.addView(v);

            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean ret = false;
        // Before the last page, events go straight through; an exception from the view tree is
        // logged and the event is reported as unhandled.
        if(!mSlipCanFinish){
            try{
                ret = super.dispatchTouchEvent(ev);
            }catch(Throwable t){
                WBLog.logException(t);
            }
        }else{
            createVelocityTracker(ev);
            switch(ev.getAction()){
                case MotionEvent.ACTION_DOWN: {
                    mXDown = ev.getRawX();
                    mYDown = ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mXMove = ev.getRawX();
                    mYMove = ev.getRawY();
                    // Example: down at x=600,y=300 and move to x=400,y=350 gives parX=-200 and
                    // parY=50, so the leftward distance 200 passes 150 and the slope 50/200=0.25
                    // stays under 0.5; with a horizontal speed over 200 px/s the release goes to
                    // main.
                    float parX = mXMove - mXDown;
                    float parY = mYMove - mYDown;
                    float wh = Math.abs(parY) / Math.abs(parX);
                    int speed = getScrollVelocity();
                    if (parX < 0 && Math.abs(parX) > XDISTANCE_MIN && speed > XSPEED_MIN
                            && wh < .5) {
                        mCanGotoMain = true;
                    }else{
                        mCanGotoMain = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The tracker is freed before the decision, which uses only the flag set by
                    // the last move; the next gesture obtains a fresh tracker.
                    recycleVelocityTracker();
                    if (mCanGotoMain) {
                        gotoMain();
                    }
                    break;
                default:
                    break;
            }
            // Passed on after the gesture check so the pager still scrolls and child views still
            // get clicks on the last page.
            try{
                ret = super.dispatchTouchEvent(ev);
            }catch(Throwable t){
                WBLog.logException(t);
            }
        }
        return ret;
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int getScrollVelocity() {
        // 1000 makes the unit pixels per second, matching XSPEED_MIN; the sign is dropped because
        // the caller checks direction from parX.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clearing mViews makes getCount return 0 for any late adapter call.
        if(mViews != null){
            mViews.clear();
        }
        if(mGuideViewPager != null){
            mGuideViewPager.clearOnPageChangeListeners();
        }
    }
}
