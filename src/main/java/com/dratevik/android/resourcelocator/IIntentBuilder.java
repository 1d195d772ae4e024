/*
 * Contract for writing locate data into an Intent. Each method takes an Intent and returns one, so
 * calls can be chained.
 */
package com.dratevik.android.resourcelocator;

import android.content.Intent;

import com.dratevik.android.resourcelocator.datatype.IAttributeType;

import java.util.List;

public interface IIntentBuilder {

    public Intent putAttribute(Intent intent, String key, final IAttributeType type,
                               String mIntentValue);

    public Intent putExtra(Intent intent, Object bundle);

    public Intent putStringArray(Intent intent, String[] list);

    public Intent putStringList(Intent intent, List<String> list);
}
