/*
 * String keys under which StaData writes each of its fields in toJSONData, toProperties and toMap,
 * and reads them back in its JSON constructor.
 */
package com.dratevik.wildbirds.app.mvc;

public interface StaKey {

    public static final String PAGE_KEY = "page_key";

    public static final String PAGE_NAME = "page_name";

    public static final String LIST_TYPE = "list_type";

    public static final String LIST_PARAM = "list_param";

    public static final String MIDDLE_PARAM = "middle_param";

    public static final String OTHER_PARAM = "other_param";

    public static final String ACTION = "action";

    public static final String OBJECT_TYPE = "object_type";

    public static final String OBJECT_ID = "object_id";

    public static final String TRACE = "trace";
}
