/*
 * Renders one day cell of the check-in calendar: a date label and a check mark image, both looked
 * up by id after inflation. onMeasure forces the cell to be square. The two setters fill the label
 * and pick the mark, and they differ only in the text colour they apply.
 */
package com.dratevik.wildbirds.modules.checkin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.utils.StringUtil;

/**
 * GridView子项
 */
public class CheckinCalendarGridItemView extends RelativeLayout {
    private TextView mDate;
    private ImageView mCheck;

    public CheckinCalendarGridItemView(Context context) {
        super(context);
    }

    public CheckinCalendarGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures once to learn the cell's width, then measures again through RelativeLayout with an
     * exact height equal to that width. For example, a 100px-wide column yields a 100x100 cell
     * whatever height the grid offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Children are just made to fill our space.
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        //高度和宽度一样
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The children can only be found after inflation. The setters below depend on this having run,
     * because mDate and mCheck are null before it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDate = (TextView) findViewById(R.id.cg);
        mCheck = (ImageView) findViewById(R.id.aM);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Fills a placeholder cell. A blank day hides the label with GONE rather than showing empty
     * text, and the label uses a different colour from setDay.
     */
    public void setPlaceholderDay(String day, boolean isCheckin) {
        if (!StringUtil.isBlank(day)) {
            mDate.setText(day);
            mDate.setVisibility(VISIBLE);
        } else {
            mDate.setVisibility(GONE);
        }
        mDate.setTextColor(getContext().getResources().getColor(R.color.au));
        //设置打卡标记的显示
        if (isCheckin) {
            mCheck.setImageResource(R.drawable.aE);
        } else {
            mCheck.setImageResource(R.drawable.aD);
        }
    }

    /**
     * Fills a regular day cell. The check mark image is always replaced, so reusing a cell for
     * another day never keeps the old mark.
     */
    public void setDay(String day, boolean isCheckin, boolean selected) {
        if (!StringUtil.isBlank(day)) {
            mDate.setText(day);
            mDate.setVisibility(VISIBLE);
        } else {
            mDate.setVisibility(GONE);
        }

        mDate.setTextColor(getContext().getResources().getColor(R.color.as));
        //设置打卡标记的显示
        if (isCheckin) {
            mCheck.setImageResource(R.drawable.aE);
        } else {
            mCheck.setImageResource(R.drawable.aD);
        }
    }

}
