/*
 * Text view that cuts its text to maxLines and appends "..." itself instead of relying on the
 * platform's ellipsizing. The untruncated text is kept in fullText whenever a caller sets text;
 * setMaxLines or a text change marks the result stale, and the next draw measures again with
 * StaticLayout and writes the shortened text back.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratevik.wildbirds.R;

public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "...";

    private String fullText;

    private int maxLines = 1;
    /**
     * True only while resetText writes the shortened text, so onTextChanged does not overwrite
     * fullText with it.
     */
    private boolean programmaticChange;

    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    private boolean isStale;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.aP);
        maxLines = a.getInteger(0, 1);
        a.recycle();
        setMaxLines(maxLines);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        isStale = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // You can't call this
    }

    @Override protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Built-in ellipsizing is switched off through super, because this class's own
            // setEllipsize ignores calls.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        // A maxLines of -1 skips measuring and shows fullText unchanged.
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            // Example: with maxLines 2 and a four-line layout, the text is cut one character
            // before the end of line two, then shortened one character at a time until it plus
            // "..." fits in two lines.
            if (layout.getLineCount() > maxLines) {
                // cut after the last allowed line and add the ELLIPSIS
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1) - 1).trim();
                // shorten further until the text with the ELLIPSIS fits within maxLines
                while (!workingText.isEmpty()
                        && createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    workingText = workingText.substring(0, workingText.length() - 1).trim();
                }
                workingText = workingText + ELLIPSIS;
            }
        }
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } catch (Throwable e) {
            } finally {
                // Reset in finally so a failing setText cannot leave the flag set and cause later
                // text changes to be ignored.
                programmaticChange = false;
            }
        }
        isStale = false;
    }

    private Layout createWorkingLayout(String workingText) {
        // Measures at the view's current width minus horizontal padding, with the same spacing
        // values for every trial layout, so the result depends on the view already having its
        // width.
        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineAdditionalVerticalPadding, false);
    }

}
