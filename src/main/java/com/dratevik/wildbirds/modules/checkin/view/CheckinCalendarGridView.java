/*
 * Shows the check-in calendar as a grid that does not scroll: onMeasure grows it to the full
 * height of its content, a touch listener swallows drag events, and dispatchDraw paints separator
 * lines over the cells. The row and column counts for those lines are not taken from the adapter.
 * Callers must set them through setNumOfRows and setRealNumOfColumns, or no lines appear.
 */
package com.dratevik.wildbirds.modules.checkin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratevik.wildbirds.R;

/**
 * 签到日历网格，高度随内容展开，并绘制行列分隔线
 */
public class CheckinCalendarGridView extends GridView {
    private Paint mPaint;
    private int numOfRows = 0;
    private int realNumOfColumns = 0;

    public CheckinCalendarGridView(Context context) {
        super(context);
        init();
    }

    public CheckinCalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckinCalendarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.at));
    }

    public void setNumOfRows(int num) {
        this.numOfRows = num;
    }

    public void setRealNumOfColumns(int realNumOfColumns) {
        this.realNumOfColumns = realNumOfColumns;
    }

    /**
     * On API 11 and later the count comes straight from GridView. Otherwise it is estimated as the
     * grid width over the first child's measured width (700/100 gives 7), and it falls back to -1
     * when there are no children or no usable width.
     */
    private int getNumColumnsCompat() {
        int columns = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            columns = getNumColumnsCompat11();
        } else {
            int children = getChildCount();
            if (children > 0) {
                int width = getChildAt(0).getMeasuredWidth();
                if (width > 0) {
                    columns = getWidth() / width;
                }
            }
            if (columns <= 0) {
                columns = -1;
            }
        }
        return columns;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getNumColumnsCompat11() {
        return getNumColumns();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with the largest encodable size lets GridView measure every row instead
        // of clipping to the parent. The resulting height is then copied into the layout params so
        // the grid keeps room for all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the separators land on top of the cells. With 6 rows and a
        // 600px height, rowHeight is 100 and lines start at y=100, 200, 300, 400 and 500, each aq
        // thick. Column lines are drawn only when there are also at least two rows.
        super.dispatchDraw(canvas);
        if (numOfRows > 1) {
            float paddingV = getContext().getResources().getDimension(R.dimen.aq);
            float rowHeight = getMeasuredHeight() / (float) numOfRows;
            float rowY = rowHeight;
            for (int i = 1; i < numOfRows; i++) {
                canvas.drawRect(0, rowY, getMeasuredWidth(), rowY + paddingV, mPaint);
                rowY += rowHeight;
            }
            if (realNumOfColumns > 1) {
                float paddingH = getContext().getResources().getDimension(R.dimen.aq);
                // The division is done on ints before widening to float, so 703px over 7 columns
                // gives 100 and column lines start at x=100 through 600.
                float columnWidth = getMeasuredWidth() / realNumOfColumns;
                float columnX = columnWidth;
                for (int i = 1; i < realNumOfColumns; i++) {
                    canvas.drawRect(columnX, 0, columnX + paddingH, getMeasuredHeight(), mPaint);
                    columnX += columnWidth;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the grid from scrolling when dragged. Returning
                // false for every other action leaves those events to the GridView's own handling.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // 禁止拖动
                    return true;
                }
                return false;
            }
        });
    }
}
