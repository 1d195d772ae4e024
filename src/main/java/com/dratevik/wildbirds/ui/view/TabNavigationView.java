/*
 * Shows a row of equal-width text tabs with a sliding indicator view under the selected one. init
 * inflates the layout from getLayout() into this view and finds the tab container and the
 * indicator. setTabContent builds one TextTabItem per string, sizes the indicator to one tab slot
 * and highlights mCurrentIndex. A click on a tab goes through mButtonClickListener to setSelected,
 * which slides the indicator, recolours the tabs and then notifies mItemClickListener. Text size
 * and width must be set before setTabContent, because both are read when the tabs are built.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.UiUtils;

/**
 *
 * 底部横线指示当前选中的Tab
 */
public class TabNavigationView extends FrameLayout {
    /**
     * Starts as the screen width; each tab slot and indicator offset is mWidth / mCount.
     */
    private int mWidth;

    /**
     * 添加的内容
     */
    private TabItem[] mItems;

    private int mCount;
    /**
     * Starts at 0, so setTabContent highlights the first tab unless setSelected ran earlier with a
     * valid index.
     */
    private int mCurrentIndex;
    private int mDefaultColor;
    private int mSelectedColor;
    private View mIndicator;
    private Context mContext;
    /**
     * 表示Tab布局
     */
    private LinearLayout mContentView;
    TabNavigationItemClickListener mItemClickListener;
    //tab 文字属性
    private int mTextSizeUnit;
    /**
     * The default is taken in pixels from a dimension resource, which is why the unit starts as
     * COMPLEX_UNIT_PX.
     */
    private float mTextSize;

    /**
     * 如果子类自定义了布局，那么子类同时也负责现实对应的内容。
     * 否则应该调用{@link #setTabContent(String[] )}方法提供内容
     */
    public TabNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mWidth = UiUtils.getScreenWidth();

        mTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
        mTextSize = getResources().getDimensionPixelSize(R.dimen.bs);
        // getLayout() is called from the constructor, so a subclass override runs before the
        // subclass's own fields are initialised.
        View view = LayoutInflater.from(context).inflate(getLayout(), this);
        // The cast requires the layout's R.id.nS view to be a LinearLayout, because the tabs
        // depend on its weights.
        mContentView = (LinearLayout) view.findViewById(R.id.nS);

        mIndicator = view.findViewById(R.id.nX);
        mSelectedColor = mContext.getResources().getColor(R.color.a);
        mDefaultColor = mContext.getResources().getColor(R.color.cv);

    }

    /**
     * 如果需要改变此view的宽度。那么此值依赖于渲染的时机，也就是说在使用之前，
     * 应该确定width已经被设置了
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 修改字体。如果设置了此值，那么需要在添加内容之前调用
     *
     * @see TypedValue#COMPLEX_UNIT_DIP ,TypedValue#COMPLEX_UNIT_PX
     */
    public void setTabTextSize(int unit, float size) {
        mTextSizeUnit = unit;
        mTextSize = size;
    }

    public TabNavigationView setTabContent(String[] contents) {
        // An empty array makes mCount zero, and the integer division below then throws
        // ArithmeticException.
        mCount = contents.length;
        mItems = new TabItem[mCount];
        for (int i = 0; i < mCount; i++) {
            mItems[i] = new TextTabItem(contents[i]);
            addTabItem(mItems[i], i);
        }
        ViewGroup.LayoutParams params = mIndicator.getLayoutParams();
        // For example, a width of 1080 with 3 tabs gives an indicator 360 px wide; integer
        // division drops any remainder.
        params.width = mWidth / mCount;
        mIndicator.setLayoutParams(params);
        setFocusStatus(mCurrentIndex);
        return this;
    }

    private void addTabItem(TabItem item, int i) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        View view = item.getView();
        view.setLayoutParams(params);
        // The position is stored as the tag so the one shared click listener can tell which tab
        // was pressed.
        view.setTag(i);
        view.setOnClickListener(mButtonClickListener);
        mContentView.addView(view);
    }

    private View.OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tab is selected before the listener is called, so getting a callback means the
            // indicator and colours are already updated.
            int index = (Integer) view.getTag();
            setSelected(index);
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, index);
            }
        }
    };


    public void setSelected(int index) {
        setSelected(index, true);
    }

    public void setSelected(int index, boolean animated) {
        // An index past the last tab is ignored, and reselecting the current tab does nothing.
        if (index < mCount) {
            if (mCurrentIndex != index) {
                // This must run before mCurrentIndex is overwritten, because the old index is the
                // animation's start.
                animateIndicator(mCurrentIndex, index, animated);
                setFocusStatus(index);
                mCurrentIndex = index;
            }
        }
    }

    private void setFocusStatus(int index) {
        for (int i = 0; i < mCount; i++) {
            if (index == i) {
                mItems[i].setFocused(true);
            } else {
                mItems[i].setFocused(false);
            }
        }
    }

    private void animateIndicator(int from, int to, boolean animated) {
        if (from != to) {
            // The offsets are whole slots: with 1080 px and 3 tabs, moving from 0 to 2 translates
            // from 0 to 720 px.
            float startOffset = (float) mWidth / mCount * from;
            float endOffset = (float) mWidth / mCount * to;
            TranslateAnimation animation = new TranslateAnimation(startOffset,
                    endOffset, 0.0f, 0f);

            if (animated) {
                animation.setDuration(200);
            } else {
                animation.setDuration(0);
            }
            // A TranslateAnimation only moves the drawing and not the layout, so fillAfter keeps
            // the indicator at the new slot; the next animation starts from that slot's offset.
            animation.setFillAfter(true);
            mIndicator.setAnimation(animation);
            mIndicator.startAnimation(animation);
        }
    }

    /**
     * 如果需要自定义布局。那么子类应该自己进行填充，同时中应包含一个标识为{@code R.id.nS}的viewGroup。
     * viewGroup是作为item的容器的
     *
     * @return layout id
     */
    public int getLayout() {
        return R.layout.dg;
    }

    public void setTabNavigationItemClickListener(TabNavigationItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface TabNavigationItemClickListener {
        /**
         * 如果需要刷新内容，可以在此处进行。但是不应修改布局位置与大小，否则将会有未定义行为
         *
         * @param view     点击的对象
         * @param position 第n个对象
         */
        void onItemClick(View view, int position);
    }


    /**
     * 单个Tab
     */
    class TextTabItem implements TabItem {

        TextView textView;

        public TextTabItem(String text) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setTextColor(mContext.getResources().getColor(R.color.d));
            // The size is read when the item is built, so setTabTextSize has no effect on tabs
            // that already exist.
            textView.setTextSize(mTextSizeUnit, mTextSize);
            textView.setBackgroundColor(mContext.getResources().getColor(R.color.cB));
        }

        @Override
        public void setFocused(boolean focused) {
            if (focused) {
                textView.setTextColor(mSelectedColor);
            } else {
                textView.setTextColor(mDefaultColor);
            }
        }

        @Override
        public View getView() {
            return textView;
        }
    }

    public interface TabItem {
        public void setFocused(boolean focused);

        public View getView();
    }


}
