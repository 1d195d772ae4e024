/*
 * Turns resource-locator attributes into Intent content: it adds typed extras converted from
 * string values, and it adds the clear-top activity flag when a string list contains the marker
 * value.
 */
package com.dratevik.wildbirds.core.resourcelocator;

import android.content.Intent;

import com.dratevik.android.resourcelocator.IIntentBuilder;
import com.dratevik.android.resourcelocator.datatype.IAttributeType;

import java.util.List;

public class IntentBuilder implements IIntentBuilder {

	public static final String CLEAR_TOP = "clear_top";

	public IntentBuilder() {

	}

	@Override
	public Intent putAttribute(Intent targetIntent, String key,
			IAttributeType attrType, String oriValue) {

		// A null intent is returned as null, and the value is not converted.
		if (targetIntent != null) {

			// The attribute type converts the raw string; a null result, or a value of a type
			// other than the six handled below, adds nothing and the intent is returned unchanged.
			Object targetValue = attrType.convert(oriValue);
			if (targetValue != null) {
				if (targetValue instanceof Integer) {
					targetIntent.putExtra(key, (Integer) targetValue);
				} else if (targetValue instanceof Long) {
					targetIntent.putExtra(key, (Long) targetValue);
				} else if (targetValue instanceof String) {
					targetIntent.putExtra(key, (String) targetValue);
				} else if (targetValue instanceof Boolean) {
					targetIntent.putExtra(key, (Boolean) targetValue);
				} else if (targetValue instanceof Double) {
					targetIntent.putExtra(key, (Double) targetValue);
				} else if (targetValue instanceof Float) {
					targetIntent.putExtra(key, (Float) targetValue);
				}
			}
		}
		return targetIntent;
	}

	@Override
	public Intent putStringArray(Intent targetIntent, String[] values) {
		return null;
	}

	@Override
	public Intent putStringList(Intent targetIntent, List<String> values) {
		// Only entries equal to CLEAR_TOP have an effect; a repeated marker sets the same flag
		// again, and a null or empty list leaves the intent untouched.
		if (values != null && values.size() > 0) {
			for (String item : values) {
				if (item.equals(CLEAR_TOP)) {
					targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
		}
		return targetIntent;
	}

	@Override
	public Intent putExtra(Intent targetIntent, Object extraObj) {
		return null;
	}
}
