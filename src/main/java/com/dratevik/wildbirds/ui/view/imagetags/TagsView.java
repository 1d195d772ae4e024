/*
 * Draws a small dot with up to four labels, each joined to the dot by a diagonal line that bends
 * into a horizontal underline running toward one corner. Tags are kept as string maps holding the
 * text and a position code from 1 to 4; addTag appends one and asks for a new layout and a redraw.
 * When the spec is not EXACTLY, onMeasure builds the width from a fixed 280 px plus the widest
 * label on each side, and uses a fixed height. onDraw takes one label per position, places the dot
 * and draws each side. Measuring and drawing both go through getTxt, so they use the same
 * shortened text.
 */
package com.dratevik.wildbirds.ui.view.imagetags;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsView extends View {
    /**
     * These sizes are converted once, when the class loads, and are used as pixel values.
     */
    private static final int CIRCLE_RADIUS = UiUtils.dpToPx(5.0f);
    private static final int LINE_WIDTH = UiUtils.dpToPx(1.5f);
    private static final int DEFAULT_TEXT_SIZE = UiUtils.dpToPx(16.0f);

    private Context mContext;
    /**
     * Each entry has the keys "text" and "position"; the position is stored as a decimal string
     * and parsed back with Integer.valueOf.
     */
    private List<Map<String, String>> mTags;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mCirclePaint;

    public TagsView(Context context) {
        super(context);
        init(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(false);
        mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mTextPaint.setShadowLayer(UiUtils.dpToPx(3.0f), UiUtils.dpToPx(1.0f), UiUtils.dpToPx(1.0f), Color.GRAY);

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setAntiAlias(false);
        mLinePaint.setStrokeWidth(LINE_WIDTH);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setAntiAlias(false);
        mCirclePaint.setStrokeWidth(LINE_WIDTH);

        mTags = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size set by super.onMeasure is replaced here by this view's own width and height.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Under AT_MOST or UNSPECIFIED the spec size is replaced by the computed width; only
        // EXACTLY keeps it.
        if (specMode != MeasureSpec.EXACTLY) {
            if (!mTags.isEmpty()) {
                int leftW = 0;
                int rightW = 0;
                // The 280 px covers both sides: each side takes an 80 px diagonal plus 60 px of
                // underline beyond its label's width.
                int lineWidthW = 280;
                for (Map<String, String> tag : mTags) {
                    String text = tag.get("text");
                    if (StringUtil.isBlank(text)) {
                        continue;
                    }
                    // Positions 1 and 2 widen the right side, and 3 and 4 the left; any other code
                    // adds nothing. For example, right labels 90 and 120 px wide and a left label
                    // 70 px wide give 280 + 120 + 70 = 470.
                    switch (Integer.valueOf(tag.get("position"))) {
                        case 1:
                        case 2:
                            // The label is measured as it will be drawn, after any shortening.
                            text = getTxt(text);
                            if (!StringUtil.isBlank(text)) {
                                int width = (int) mTextPaint.measureText(text);
                                rightW = rightW > width ? rightW : width;
                            }
                            break;
                        case 3:
                        case 4:
                            text = getTxt(text);
                            if (!StringUtil.isBlank(text)) {
                                int width = (int) mTextPaint.measureText(text);
                                leftW = leftW > width ? leftW : width;
                            }
                            break;
                    }
                }
                specSize = lineWidthW + rightW + leftW;
            } else {
                specSize = 280;
            }
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            // The height ignores the labels: 160 covers the 80 px rise and the 80 px drop of the
            // diagonals, plus the text size and the dot's diameter.
            specSize = 160 + DEFAULT_TEXT_SIZE + CIRCLE_RADIUS * 2;
        }
        return specSize;
    }

    /**
     * @param text the tag text
     * @param position 1 - right top, 2 - right bottom, 3 - left bottom, 4 - left top
     */
    public void addTag(String text, int position) {
        // These keys must match the ones read in measureWidth and onDraw.
        Map<String, String> tag = new HashMap<>();
        tag.put("text", text);
        tag.put("position", String.valueOf(position));
        mTags.add(tag);
        // A new label can change the width measured from the labels.
        requestLayout();
        // postInvalidate schedules the redraw through the view's message queue.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mTags.isEmpty()) {
            // Only the last tag for each position is drawn, while measureWidth still counts the
            // width of every tag.
            String rightTop = null;
            String rightBottom = null;
            String leftBottom = null;
            String leftTop = null;
            for (Map<String, String> tag : mTags) {
                switch (Integer.valueOf(tag.get("position"))) {
                    case 1:
                        rightTop = tag.get("text");
                        break;
                    case 2:
                        rightBottom = tag.get("text");
                        break;
                    case 3:
                        leftBottom = tag.get("text");
                        break;
                    case 4:
                        leftTop = tag.get("text");
                        break;
                }
            }
            // The center leaves each side room for its widest label: with the measured width of
            // 280 plus both label widths it sits 140 px right of the widest left label.
            int centerX = (getWidth() + labelWidth(leftTop, leftBottom) - labelWidth(rightTop, rightBottom)) / 2;
            // With the measured height of 160 + T + 2R, this works out to 80 + T + R, which leaves
            // T + R of room above the ends of the upper diagonals at centerY - 80.
            int centerY = (getHeight() + DEFAULT_TEXT_SIZE) / 2;
            // With no right labels the dot sits 80 px plus its diameter from the right edge, so
            // the left lines get the remaining width. With no labels at all this branch is also
            // taken, and only the dot is drawn.
            if (StringUtil.isBlank(rightTop) && StringUtil.isBlank(rightBottom)) {
                centerX = getWidth() - CIRCLE_RADIUS * 2 - 80;
            } else if (StringUtil.isBlank(leftBottom) && StringUtil.isBlank(leftTop)) {
                centerX = CIRCLE_RADIUS * 2 + 80;
            }

            // center point
            drawCircle(canvas, centerX, centerY);

            // right lines
            drawRightLines(rightTop, canvas, centerX, centerY, centerX + 80, centerY - 80);
            // Each diagonal runs 80 px out and 80 px up or down, toward one of the four corners.
            drawRightLines(rightBottom, canvas, centerX, centerY, centerX + 80, centerY + 80);
            // left lines
            drawLeftLines(leftBottom, canvas, centerX, centerY, centerX - 80, centerY + 80);
            drawLeftLines(leftTop, canvas, centerX, centerY, centerX - 80, centerY - 80);
        }
    }

    /**
     * The width of the wider of two labels as drawn, 0 when both are blank.
     */
    private int labelWidth(String first, String second) {
        int width = 0;
        for (String text : new String[] {first, second}) {
            text = getTxt(text);
            if (!StringUtil.isBlank(text)) {
                width = Math.max(width, (int) mTextPaint.measureText(text));
            }
        }
        return width;
    }

    private void drawCircle(Canvas canvas, int left, int top) {
        canvas.drawCircle(left, top, CIRCLE_RADIUS, mCirclePaint);
    }

    /**
     * The text starts 30 px past the bend and sits 20 px above the underline; the underline runs
     * to toX + width + 60, so it reaches 30 px past the end of the text.
     */
    private void drawRightLines(String text, Canvas canvas, float fromX, float fromY, float toX, float toY) {
        text = getTxt(text);
        if (!StringUtil.isBlank(text)) {
            float width = mTextPaint.measureText(text);
            canvas.drawText(text, toX + 30, toY - 20, mTextPaint);
            // drawLines reads groups of four values, so this draws two segments that share the
            // bend point.
            canvas.drawLines(new float[] {
                    fromX, fromY, toX, toY, toX, toY, toX + width + 60, toY
            }, mLinePaint);
        }
    }

    /**
     * This mirrors drawRightLines: the text ends 30 px left of the bend, and the underline reaches
     * 30 px past its left end.
     */
    private void drawLeftLines(String text, Canvas canvas, float fromX, float fromY, float toX, float toY) {
        text = getTxt(text);
        if (!StringUtil.isBlank(text)) {
            float width = mTextPaint.measureText(text);
            canvas.drawText(text, toX - width - 30, toY - 20, mTextPaint);
            canvas.drawLines(new float[] {
                    fromX, fromY, toX, toY, toX, toY, toX - width - 60, toY
            }, mLinePaint);
        }
    }

    /**
     * Blank text becomes null, so callers skip it. Text longer than 10 characters keeps its first
     * 9 and adds "...", so "abcdefghijk" becomes "abcdefghi..."; text of exactly 10 characters is
     * left unchanged.
     */
    private String getTxt(String text) {
        if (StringUtil.isBlank(text)){
            text = null;
        }else if (text.length() > 10) {
            text = text.substring(0, 9) + "...";
        }
        return text;
    }
}
