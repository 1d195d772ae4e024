package com.dratevik.android.resourcelocator.datatype.impl;

import com.dratevik.android.resourcelocator.datatype.IBaseConfigType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds config objects of one class from a JSON array, one object per element.
 */
public class JSONDatatypeHelper<T extends IBaseConfigType> {

    /**
     * used to create objects of T with JSON string, since usually objects of 
     * datatype T should be initialized with JSON objects...
     *
     */
    List<T> createList(Class clazz, JSONArray jsonData) {

        // Null only when clazz or jsonData is null. Otherwise the result is a list, possibly
        // empty.
        List<T> list = null;
        do {
            if (null == clazz || null == jsonData)
                break;

            list = new ArrayList<T>();

            int size = jsonData.length();
            for (int i = 0; i < size; ++i) {
                try {
                    // The class needs a public no-argument constructor. A failed instantiation or
                    // parse skips only this element, and a non-object element reaches parse as
                    // null.
                    IBaseConfigType obj = (IBaseConfigType) clazz.newInstance();
                    if (obj.parse(jsonData.optJSONObject(i))) {
                        list.add((T)obj);
                    }
                }
                catch (Exception e) {}
            }
        } while (false);

        return list;
    }
}
