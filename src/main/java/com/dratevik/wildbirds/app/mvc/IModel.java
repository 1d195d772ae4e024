package com.dratevik.wildbirds.app.mvc;

import android.content.Intent;
import android.os.Bundle;

/**
 * The model data shared by a controller. It can be moved into and out of an Intent or a Bundle,
 * and it carries StaData under STA_DATA_KEY.
 */
public interface IModel {

    /**
     * The same key is used in the model map, in Bundles and in Intent extras, by both Model and
     * WBIntent.
     */
    public static final String STA_DATA_KEY = "com.dratevik.wildbirds.staData";

    Object put(String key, Object obj);

    Object get(String key);

    Object get(String key, Object defValue);

    Intent createIntent();

    void setIntent(Intent intent);

    Bundle createBundle();

    void setBundle(Bundle bundle);

    Bundle getBundle();

    /**
     * Gets the sta data tool to add sta data and
     * use it to submit sta information
     */
    StaData getStaData();

    /**
     * Gets the sta data tool to add sta data and
     * use it to submit sta information
     */
    StaData getStaData(boolean createIfNull);

    void setStaData(StaData staData);
}
