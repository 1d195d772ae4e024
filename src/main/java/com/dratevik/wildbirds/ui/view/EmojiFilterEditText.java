/*
 * Drops surrogate code units and OTHER_SYMBOL characters from each edit while filtering is on.
 * setFilterEmoji(false) sets an empty filter array, which also removes any other filters the view
 * had.
 */
package com.dratevik.wildbirds.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that, while filtering is on, drops emoji (surrogate pairs and other symbols) from
 * what is typed or pasted.
 */
public class EmojiFilterEditText extends EditText {

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // While every character passes, kept stays null and null is returned, which keeps the
            // input unchanged.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Both halves of a surrogate pair are dropped. For "a😀b", the first dropped unit
                // starts kept as "a", the second is skipped, then 'b' is appended, giving "ab".
                if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            return kept;
        }
    };

    public EmojiFilterEditText(Context context) {
        super(context);
    }

    public EmojiFilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterEmoji(boolean filterEmoji) {
        setFilters(filterEmoji ? new InputFilter[] { EMOJI_FILTER } : new InputFilter[0]);
    }
}
