/*
 * A HashMap-backed key/value model that also reads from an attached Bundle and carries a StaData
 * between screens through Intent extras. setIntent and setBundle load incoming extras, get looks
 * in that bundle before the map, and createIntent and createBundle send out only the StaData under
 * STA_DATA_KEY.
 */
package com.dratevik.wildbirds.app.mvc;

import android.content.Intent;
import android.os.Bundle;

import com.dratevik.wildbirds.utils.StringUtil;

import java.util.HashMap;

public class Model extends HashMap<String, Object> implements IModel, Cloneable {

    /**
     * Sta data for current model
     */
    private StaData staData;

    private Bundle bundle;

    @Override
    public StaData getStaData() {
        return staData;
    }

    @Override
    public StaData getStaData(boolean createIfNull) {
        // Creates the StaData only when createIfNull is true, and rechecks the field under the
        // lock on this model before creating one; with false it returns the current value, which
        // may be null.
        if (staData == null) {
            synchronized (this) {
                if (staData == null && createIfNull) {
                    setStaData(new StaData());
                }
            }
        }

        return staData;
    }

    @Override
    public void setStaData(StaData staData) {
        put(STA_DATA_KEY, staData);
        this.staData = staData;
    }

    @Override
    public Object put(String key, Object value) {
        // Blank keys and null values are ignored and return null, so a null StaData passed to
        // setStaData leaves any earlier entry under STA_DATA_KEY in place.
        if (StringUtil.isBlank(key) || value == null) { return null; }
        return super.put(key, value);
    }

    @Override
    public Object get(String key) {
        Object result = null;

        // Bundle values take precedence; a key the bundle lacks falls back to the map.
        if (bundle != null) {
            result = bundle.get(key);
            if (result != null) { return result; }
        }

        result = super.get(key);

        return result;
    }

    @Override
    public Object get(String key, Object defValue) {
        Object result = null;

        result = get(key);

        if (result == null) {
            result = defValue;
        }

        return result;
    }

    @Override
    public void setIntent(Intent intent) {
        // If intent doesn't deliver any data, we do nothing
        if (intent != null) {
            setBundle(intent.getExtras());
        }
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent();
        Bundle dataBundle = createBundle();

        if (dataBundle != null) {
            intent.putExtras(dataBundle);
        }

        return intent;
    }

    @Override
    public Bundle createBundle() {
        // Only the StaData goes into the bundle, never other map entries, and the bundle is always
        // non-null, possibly empty.
        Bundle dataBundle = new Bundle();
        if (staData != null) {
            dataBundle.putSerializable(STA_DATA_KEY, staData);
        }

        return dataBundle;
    }

    @Override
    public void setBundle(Bundle bundle) {
        if (bundle != null ) {
            this.bundle = bundle;
            // Assigns the field directly rather than through setStaData, so the map entry is not
            // updated; get still finds the bundle's value first.
            staData = (StaData) bundle.get(STA_DATA_KEY);
        }
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
}
