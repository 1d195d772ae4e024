package com.dratevik.wildbirds.app.sp;

import android.content.SharedPreferences;

/**
 * One place for writing SharedPreferences edits: apply() writes asynchronously, commit()
 * synchronously.
 */
public class SharedPreferencesBridge {

    private SharedPreferencesBridge() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        apply(editor);
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
