package com.dratevik.wildbirds.ui.view.categorytab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A Drawable that can visualize a String. Can control the color, size and L&F of the text.
 */

public class TextDrawable extends Drawable {
    /**
     * Values of the android:typeface enum; 0 (normal) and unset fall through to a null font.
     */
    private static final int FONT_SANS = 1;
    private static final int FONT_SERIF = 2;
    private static final int FONT_MONOSPACE = 3;

    /**
     * Read from the theme only to find which text appearance style it points at.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textAppearance
    };

    /**
     * obtainStyledAttributes expects ascending attribute ids. The switch in the constructor uses
     * positions in this array (0 size, 1 typeface, 2 style, 3 color), so reordering means changing
     * the cases too.
     */
    private static final int[] TEXT_STYLE_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    private ColorStateList textColors;
    private TextPaint textPaint;
    private Path path;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text = "";
    private StaticLayout layout;
    private Rect bounds;
    private Resources resources;

    public TextDrawable(Context context) {
        resources = context.getResources();
        bounds = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setDither(true);

        // Loads attributes.
        int textSize = 15;
        // -1 marks "not set by the appearance". For the style this leaves fake bold and skew off.
        int textTypefaceStyle = -1;
        int textTypefaceOrdinal = -1;
        ColorStateList textColors = null;

        // The theme lookup is only a pointer to a style. The real size, face, style and color come
        // from that style resource in the second lookup.
        TypedArray ta = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        int textAppearanceId = ta.getResourceId(0, -1);
        ta.recycle();
        ta = textAppearanceId != -1 ? context.obtainStyledAttributes(textAppearanceId,
                TEXT_STYLE_ATTRS) : null;

        if (ta != null) {
            // getIndexCount covers only attributes the style defines, so anything missing keeps
            // its default above.
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int index = ta.getIndex(i);
                switch (index) {
                    case 0:
                        // Converted to whole pixels for the current density. The default of 15 is
                        // already raw pixels and is not scaled.
                        textSize = ta.getDimensionPixelSize(index, textSize);
                        break;

                    case 1:
                        textTypefaceOrdinal = ta.getInt(index, textTypefaceOrdinal);
                        break;

                    case 2:
                        textTypefaceStyle = ta.getInt(index, textTypefaceStyle);
                        break;

                    case 3:
                        textColors = ta.getColorStateList(index);
                        break;
                }
            }

            ta.recycle();
        }

        // With no color in the appearance the text is opaque black.
        if (textColors == null) {
            textColors = ColorStateList.valueOf(0xFF000000);
        }
        setTextColors(textColors);
        applyTextSize(textSize);

        // Maps the enum ordinal to a built-in family. Other values leave the font null, so
        // setTypefaceStyle falls back to the default family.
        Typeface font = null;
        switch (textTypefaceOrdinal) {
            case FONT_SANS:
                font = Typeface.SANS_SERIF;
                break;

            case FONT_SERIF:
                font = Typeface.SERIF;
                break;

            case FONT_MONOSPACE:
                font = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(font, textTypefaceStyle);
    }

    /**
     * Sets the text that should be represented by this TextDrawable. Does not perform copies so
     * this call is fast.
     * 
     * @param text The text that should be rendered for the drawable.
     */
    public void setText(CharSequence text) {
        // Null is stored as an empty string, so draw and measuring never see null text.
        this.text = text == null ? "" : text;
        updateLayout();
    }

    /**
     * Returns the text associated with the drawable.
     * 
     * @return The text associated with the drawable.
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * Returns the text size in pixels for the text rendered in this drawable.
     * 
     * @return The text size in pixels for the text rendered in this drawable.
     */
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Sets the size of the text rendered by this object.
     * 
     * <p>
     * Equivalent to calling {@link #setTextSizeForUnit(int, float) setTextSizeForUnit(int, float)} with
     * {@link android.util.TypedValue#COMPLEX_UNIT_SP sp} pixels as units.
     * </p>
     * 
     * @param size The text size in SP.
     */
    public void setTextSize(float size) {
        setTextSizeForUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Sets the size of the text rendered by this object.
     * 
     * <p>
     * The text size can be specified in many different units which will
     * be converted internally to pixels. Screen pixels can be specified
     * with the {@link android.util.TypedValue#COMPLEX_UNIT_PX px} unit. Physically sized
     * units such as points ({@link android.util.TypedValue#COMPLEX_UNIT_PT pt}), inches
     * ({@link android.util.TypedValue#COMPLEX_UNIT_IN in}), millimeters
     * ({@link android.util.TypedValue#COMPLEX_UNIT_MM mm}), or real-world scaled pixels
     * ({@link android.util.TypedValue#COMPLEX_UNIT_SP sp}) units can also be used.
     * </p>
     * 
     * @param type The type of the size units (TypedValue.COMPLEX_UNIT_* values).
     * @param size The text size.
     */
    public void setTextSizeForUnit(int type, float size) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        applyTextSize(TypedValue.applyDimension(type, size, metrics));
    }

    /**
     * Applies a new text size to the drawable.
     * 
     * @param size The new text size in pixels.
     */
    private void applyTextSize(float size) {
        // Skipping equal sizes avoids rebuilding the StaticLayout for nothing.
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            updateLayout();
        }
    }

    /**
     * Returns the amount of horizontal squeeze on the text.
     * 
     * @return The amount of horizontal squeeze on the text.
     */
    public float getTextScaleX() {
        return textPaint.getTextScaleX();
    }

    /**
     * Sets the amount of horizontal squeeze on the text. Values > 1.0 will "squeeze" the text
     * horizontally.
     * 
     * @param scaleX The amount of horizontal squeeze on the text.
     */
    public void setTextScaleX(float scaleX) {
        if (scaleX != textPaint.getTextScaleX()) {
            textPaint.setTextScaleX(scaleX);
            updateLayout();
        }
    }

    /**
     * Returns the current text alignment technique used.
     * 
     * @return The alignment technique used.
     */
    public Layout.Alignment getAlignment() {
        return alignment;
    }

    /**
     * Sets the alignment for text rendered by this drawable.
     * 
     * @param alignment The alignment algorithm to use.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            updateLayout();
        }
    }

    /**
     * Sets the typeface.
     * 
     * @param typeface The typeface to be used.
     */
    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * Sets the typeface and style in which the text should be displayed. Note that not
     * all Typeface families actually have bold and italic variants, so you may
     * need to use {@link #setTypeface(Typeface)} to get the appearance required.
     * 
     * @param font The typeface to be used, if any.
     * @param style The typeface style.
     */
    public void setTypefaceStyle(Typeface font, int style) {
        // Style flags: BOLD = 1, ITALIC = 2. Any positive style picks a styled face. Zero or less
        // clears the synthetic effects and uses the font as given.
        if (style > 0) {
            if (font == null) {
                font = Typeface.defaultFromStyle(style);
            } else {
                font = Typeface.create(font, style);
            }

            setTypeface(font);

            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = font != null ? font.getStyle() : 0;
            // Flags the chosen face cannot render itself are faked on the paint. For example,
            // style 3 (bold italic) on a face whose style is 1 gives need = 2. Only the -0.25 skew
            // is applied.
            int need = style & ~typefaceStyle;

            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setTypeface(font);
        }
    }

    /**
     * Returns the typeface used in this drawable.
     * 
     * @return The typeface used in this drawable.
     */
    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    /**
     * Sets the color of the text.
     * 
     * @param color The solid color for the text.
     */
    public void setTextColor(int color) {
        setTextColors(ColorStateList.valueOf(color));
    }

    /**
     * Sets the colors of the text.
     * 
     * @param colors The colors for the text.
     */
    public void setTextColors(ColorStateList colors) {
        // Applies at once against the drawable's current state, so the paint color is correct
        // before the next state change.
        textColors = colors;
        updateColorForState(getState());
    }

    /**
     * Sets a path along which the text is drawn; with no path the text is drawn as a layout.
     * 
     * @param path The path for the text, or null.
     */
    public void setPath(Path path) {
        if (this.path != path) {
            this.path = path;
            updateLayout();
        }
    }

    /**
     * Must run after any change to text, size, scale, alignment, typeface or path. With a path,
     * bounds are emptied, so the intrinsic width and height report -1.
     */
    private void updateLayout() {
        if (path != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // Rounded up so the StaticLayout is never narrower than the text, which would
            // otherwise wrap one line into two. Explicit line breaks still start new lines.
            float width = (float) Math.ceil(Layout.getDesiredWidth(text, textPaint));
            layout = new StaticLayout(text, textPaint, (int) width, alignment, 1.0f, 0, false);
            // Intrinsic size is the laid-out text size, measured from the origin.
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }

        invalidateSelf();
    }

    private boolean updateColorForState(int[] stateSet) {
        // White is used only when the color list has no entry for the state set.
        int color = textColors.getColorForState(stateSet, Color.WHITE);

        if (textPaint.getColor() != color) {
            textPaint.setColor(color);
            // Returning true tells Drawable that the appearance changed and a redraw is needed.
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onBoundsChange(Rect r) {
        // Overwrites the layout-derived size, so the intrinsic width and height report the
        // assigned bounds until the next updateLayout.
        bounds.set(r);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStateful() {
        // Without a color list that varies by state, onStateChange is never needed.
        return textColors.isStateful();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean onStateChange(int[] state) {
        return updateColorForState(state);
    }

    /** {@inheritDoc} */
    @Override
    public int getIntrinsicHeight() {
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    /** {@inheritDoc} */
    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Save and restore keep the translation from leaking into the caller's canvas.
        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (path == null) {
            layout.draw(canvas);
        } else {
            // Text on a path is drawn as a plain string, so any spans in the CharSequence are
            // dropped.
            canvas.drawTextOnPath(text.toString(), path, 0, 0, textPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /** {@inheritDoc} */
    @Override
    public void setAlpha(int alpha) {
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** {@inheritDoc} */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (textPaint.getColorFilter() != cf) {
            textPaint.setColorFilter(cf);
        }
    }
}
