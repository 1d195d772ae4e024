/*
 * Draws a row of equally weighted text buttons with an indicator bar that marks the selected tab
 * and is sized to one tab's share of mWidth. setTabContent must run before any selection call,
 * since it builds mItems, sets mSize and sizes the indicator. A click on any button goes through
 * one shared listener, which reads the tab index from the button's tag, moves the selection and
 * then tells the external listener. The indicator is placed either by a left margin (initSelected)
 * or by a TranslateAnimation that keeps its end state (setSelected), and the margin is cleared
 * before animating so the two offsets do not add up.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;

public class TitleTabNavigationView extends FrameLayout {
    Context mContext;
    TabItem[] mItems;
    private int mSize;
    TabNavigationItemClickListener mItemClickListener;
    // 标签栏的总宽度
    private int mWidth;
    // 指示条
    private View mIndicator;
    // 当前选中的位置
    private int mCurrentIndex;
    private int mSelectedColor;
    private int mDefaultColor;
    private LinearLayout mContentView;
    private boolean mHasSetLeftMargin;

    public TitleTabNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleTabNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        mContext = context;
        mWidth = UiUtils.getScreenWidth();
        View contentView = LayoutInflater.from(context).inflate(getLayout(), this);
        mContentView = (LinearLayout) contentView.findViewById(R.id.jx);
        mIndicator = contentView.findViewById(R.id.jC);
        mSelectedColor = this.mContext.getResources().getColor(R.color.a);
        mDefaultColor = this.mContext.getResources().getColor(R.color.bO);
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * An empty array leaves mSize at zero, and the width division then throws ArithmeticException.
     * With mWidth 1080 and three labels, the indicator becomes 360 pixels wide. Focus goes to
     * mCurrentIndex, which is 0 unless a selection was made earlier.
     */
    public TitleTabNavigationView setTabContent(String[] content) {
        mSize = content.length;
        mItems = new TabItem[mSize];
        for (int i = 0; i < mSize; i++) {
            mItems[i] = new TextTabItem(content[i]);
            addTabItem(mItems[i], i);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
        params.width = mWidth/ mSize;
        mIndicator.setLayoutParams(params);
        setFocusStatus(mCurrentIndex);
        return this;
    }

    private void addTabItem(TabItem item, int index) {
        View view = item.getView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
        view.setTag(Integer.valueOf(index));
        view.setOnClickListener(mButtonClickListener);
        mContentView.addView(view);
    }

    /**
     * Places the indicator by margin with no animation and no bounds check. Position 0 clears the
     * margin.
     */
    public void initSelected(int postion) {
        setLeftMargin(postion);
        setFocusStatus(postion);
        mCurrentIndex = postion;
    }

    /**
     * Same as setSelected(position, true). Indexes at or past mSize, and the current index, are
     * ignored.
     */
    public void setSelected(int position) {
        if (position < mSize && mCurrentIndex != position) {
            animateIndicator(mCurrentIndex, position, true);
            setFocusStatus(position);
            mCurrentIndex = position;
        }
    }

    public void setSelected(int position, boolean smooth) {
        if (position < mSize && mCurrentIndex != position) {
            animateIndicator(mCurrentIndex, position, smooth);
            setFocusStatus(position);
            mCurrentIndex = position;
        }
    }

    /**
     * Only the matching index gets mSelectedColor; an index outside 0..mSize-1 leaves every tab in
     * mDefaultColor.
     */
    private void setFocusStatus(int index) {
        for (int i = 0; i < mSize; i++) {
            if(index == i) {
                mItems[i].setFocused(true);
            } else {
                mItems[i].setFocused(false);
            }
        }
    }

    // 设置左偏移量
    private void setLeftMargin(int position) {
        // The multiplication follows integer division, so mWidth 1000 with three tabs at position
        // 2 gives 333*2 = 666 pixels.
        if (position != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
            params.setMargins(mWidth / mSize * position, 0, 0, 0);
            mIndicator.setLayoutParams(params);
            mHasSetLeftMargin = true;
        } else {
            resetLeftMargin();
        }
    }

    private void resetLeftMargin() {
        // Skips the layout update when setLeftMargin never set a margin.
        if(mHasSetLeftMargin) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mIndicator.setLayoutParams(params);
        }
    }

    private void animateIndicator(int sourcePosition, int targetPosition, boolean smooth) {
        if (sourcePosition != targetPosition) {
            // Float math keeps fractions: mWidth 1000, three tabs and target 2 give 666.67. These
            // offsets are measured from the indicator's laid-out position, which is why the margin
            // is reset first; otherwise the margin and the translation would both apply.
            float currentLeft = 1f * mWidth / mSize * sourcePosition;
            float targetLeft = 1f * mWidth / mSize * targetPosition;
            resetLeftMargin();
            TranslateAnimation translateAnimation = new TranslateAnimation(currentLeft, targetLeft, 0, 0);
            if(smooth) {
                translateAnimation.setDuration(200);
            } else {
                translateAnimation.setDuration(0);
            }
            // Keeps the indicator at targetLeft after the animation ends; a zero duration turns
            // the move into a jump.
            translateAnimation.setFillAfter(true);
            mIndicator.setAnimation(translateAnimation);
            mIndicator.startAnimation(translateAnimation);
        }
    }

    /**
     * Subclasses can return another layout, but it must hold a LinearLayout with id jx and a view
     * with id jC whose layout params are RelativeLayout.LayoutParams, or the casts in init and
     * setTabContent fail.
     */
    public int getLayout() {
        return R.layout.title_tab_navigation;
    }

    public void setTabNavigationItemClickListener(TabNavigationItemClickListener listener) {
        mItemClickListener = listener;
    }

    private View.OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in addTabItem. setSelected runs before the external
            // listener, and the listener is still called when the current tab is clicked again.
            int index = (Integer)v.getTag();
            setSelected(index);

            if (null != mItemClickListener) {
                mItemClickListener.onItemClick(v, index);
            }
        }
    };

    public interface TabNavigationItemClickListener{
        public void onItemClick(View v, int index);
    }

    public static interface TabItem {
        void setFocused(boolean focused);
        View getView();
    }

    class TextTabItem implements TabItem {
        /**
         * Built with the mContext set in init. Its text starts in the d color until setFocused
         * applies the selected or default color.
         */
        Button button = new Button(mContext);

        public TextTabItem(String text) {
            button.setTextColor(mContext.getResources().getColor(R.color.d));
            button.setText(text);
            float px = mContext.getResources().getDimensionPixelSize(R.dimen.aW);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            button.setBackgroundColor(mContext.getResources().getColor(R.color.bU));
        }

        @Override
        public void setFocused(boolean focused) {
            if(focused) {
                button.setTextColor(mSelectedColor);
            } else {
                button.setTextColor(mDefaultColor);
            }
        }

        @Override
        public View getView() {
            return button;
        }
    }

}
