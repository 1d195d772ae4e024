/*
 * Accumulates a record made of a list type, an ordered parameter list, two ordered key/value maps,
 * a trace of earlier list types, and an action with its object type and id, then flattens it to
 * JSON, Properties or a HashMap. Flattening joins list entries with underscores and map entries as
 * key:value; pairs, percent-escaping separators through getLegalString, while the JSON constructor
 * and the String setters split such text back apart. Only the list type and the collections
 * survive Java serialization, because the action fields are transient, and clone copies the
 * collections while clearing the action fields.
 */
package com.dratevik.wildbirds.app.mvc;

import android.text.TextUtils;

import com.dratevik.wildbirds.utils.StringUtil;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class StaData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Escape modes for getLegalString; each mode picks which separator characters are replaced
     * with their percent codes.
     */
    private static final int REPLACE_ALL = 0;

    private static final int REPLACE_UNDERLINE = 1;

    private static final int REPLACE_COMMA = 2;

    public static final String STRING_EMPTY = "";

    public static final String STRING_UNDERLINE = "_";

    public static final String STRING_COMMA = ",";

    public static final String STRING_EQUAL = "=";

    public static final String STRING_COLON = ":";

    public static final String STRING_SEMICOLON = ";";

    /**
     * Percent encodings of underscore, comma and equals, substituted by getLegalString so values
     * cannot be confused with separators.
     */
    private static final String TRANS_UNDERLINE = "%5F";

    private static final String TRANS_COMMA = "%2C";

    private static final String TRANS_EQUAL = "%3D";

    private static final String LOG_TAG = "StaData";

    /**
     * Format of one middle or other pair: key, colon, value, semicolon.
     */
    private static final String PATTERN_MID_PAIR = "%s:%s;";

    /**
     * 列表类型
     */
    private String listType;

    /**
     * 列表链path参数列表
     */
    private ArrayList<Object> paramList;

    /**
     * 中间参数
     */
    private LinkedHashMap<String, Object> middleParamList;

    /**
     * 其他中间参数
     */
    private LinkedHashMap<String, Object> otherParamList;

    /**
     * 历史入口记录
     */
    private ArrayList<Object> traceList;

    /**
     * 行为类型
     */
    private transient String action;

    /**
     * 行为对应对象类型
     */
    private transient String objectType;

    /**
     * 行为对应对象ID
     */
    private transient String objectId;

    /**
     * Reads back the keys toJSONData writes; optString yields an empty string for an absent key,
     * which the String setters and addTraceItem skip, so missing keys leave empty collections.
     * Percent escapes in the input are kept as they are, not decoded.
     */
    public StaData(JSONObject jsonObject) {
        init();

        if (jsonObject != null) {
            listType = jsonObject.optString(StaKey.LIST_TYPE);
            String paramStr = jsonObject.optString(StaKey.LIST_PARAM);
            if (paramStr != null) { setParamList(paramStr); }
            paramStr = jsonObject.optString(StaKey.MIDDLE_PARAM);
            if (paramStr != null) { setMiddleParamList(paramStr); }
            paramStr = jsonObject.optString(StaKey.OTHER_PARAM);
            if (paramStr != null) { setOtherParamList(paramStr); }
            paramStr = jsonObject.optString(StaKey.TRACE);
            if (!TextUtils.isEmpty(paramStr)) {
                // Splits on underscore to match the join done by getParamString, so "home_search"
                // adds two trace items.
                for (String traceItem : paramStr.split(STRING_UNDERLINE)) {
                    addTraceItem(traceItem);
                }
            }
            action = jsonObject.optString(StaKey.ACTION);
            objectType = jsonObject.optString(StaKey.OBJECT_TYPE);
            objectId = jsonObject.optString(StaKey.OBJECT_ID);
        }
    }

    public StaData() {
        init();
    }

    /**
     * Creates all four collections before any setter runs, so the add methods can use them until a
     * collection setter swaps one out.
     */
    private void init() {
        paramList = new ArrayList<Object>();
        middleParamList = new LinkedHashMap<String, Object>();
        otherParamList = new LinkedHashMap<String, Object>();
        traceList = new ArrayList<Object>();
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        setListType(listType, true);
    }

    /**
     * With trace true, the previous non-empty list type is pushed onto the trace first; e.g. list
     * type "home" then setListType("search") leaves trace ["home"] and list type "search".
     */
    public void setListType(String listType, boolean trace) {
        if (trace && !TextUtils.isEmpty(this.listType)) {
            addTraceItem(this.listType);
        }
        this.listType = listType;
    }

    public boolean hasListType() {
        return !TextUtils.isEmpty(listType);
    }

    public ArrayList<Object> getParamList() {
        return paramList;
    }

    public void setParamList(ArrayList<Object> paramList) {
        this.paramList = paramList;
    }

    /**
     * Replaces the entry at a valid index by inserting and then removing the shifted old one, e.g.
     * [x, y] with ("z", 1) becomes [x, z, y] then [x, z]; a negative or too large index appends
     * instead.
     */
    public void setParam(String param, int index) {
        if (param != null) {
            if (index >= paramList.size() || index < 0) {
                paramList.add(param);
            } else {
                paramList.add(index, param);
                paramList.remove(index + 1);
            }
        }
    }

    public void addParam(Object param) {
        if (param != null) {
            paramList.add(param);
        }
    }

    /**
     * Pads with empty strings up to the index before setting, e.g. an empty list with ("p", 2)
     * becomes ["", "", "p"].
     */
    public void addParam(Object param, int index) {
        if (param != null) {
            while (index + 1 > paramList.size()) {
                paramList.add("");
            }

            paramList.set(index, param);
        }
    }

    /**
     * Appends each underscore-separated piece to the existing list rather than replacing it; "a_b"
     * adds "a" and "b".
     */
    public void setParamList(String paramListStr) {
        if (!TextUtils.isEmpty(paramListStr)) {
            String[] paramArr = paramListStr.split(STRING_UNDERLINE);
            for (String param : paramArr) {
                addParam(param);
            }
        }
    }

    public void clearParamList() {
        paramList.clear();
    }

    /**
     * "a:1;b:2" adds a to "1" and b to "2"; pieces without a colon are skipped, "a:1:2" keeps only
     * "1", and a repeated key overwrites its value but keeps its first position in the
     * LinkedHashMap.
     */
    public void setMiddleParamList(String middleParamStr) {
        if (!TextUtils.isEmpty(middleParamStr)) {
            String[] paramPairStrList = middleParamStr.split(STRING_SEMICOLON);
            for (String paramPairStr : paramPairStrList) {
                if (!TextUtils.isEmpty(paramPairStr)) {
                    String[] pair = paramPairStr.split(STRING_COLON);
                    if (pair.length >= 2) {
                        addMiddleParam(pair[0], pair[1]);
                    }
                }
            }
        }
    }

    /**
     * Stores the caller's map itself, so later changes on either side are shared.
     */
    public void setMiddleParamList(LinkedHashMap<String, Object> middleParamList) {
        this.middleParamList = middleParamList;
    }

    public LinkedHashMap<String, Object> getMiddleParamList() {
        return middleParamList;
    }

    /**
     * A null or empty key returns null without a lookup.
     */
    public Object getMiddleParam(String key) {
        Object result = null;
        if (!TextUtils.isEmpty(key)) {
            result = middleParamList.get(key);
        }

        return result;
    }

    /**
     * A null key is ignored, but a null value is stored.
     */
    public void addMiddleParam(String key, Object value) {
        if (key != null) {
            middleParamList.put(key, value);
        }
    }

    /**
     * Parses the same key:value; format as setMiddleParamList but fills the other map.
     */
    public void setOtherParamList(String paramListStr) {
        if (!TextUtils.isEmpty(paramListStr)) {
            String[] paramPairStrList = paramListStr.split(STRING_SEMICOLON);
            for (String paramPairStr : paramPairStrList) {
                if (!TextUtils.isEmpty(paramPairStr)) {
                    String[] pair = paramPairStr.split(STRING_COLON);
                    if (pair.length >= 2) {
                        addOtherParam(pair[0], pair[1]);
                    }
                }
            }
        }
    }

    public LinkedHashMap<String, Object> getOtherParamList() {
        return otherParamList;
    }

    public void setOtherParamList(LinkedHashMap<String, Object> otherParamList) {
        this.otherParamList = otherParamList;
    }

    public void addOtherParam(String key, Object value) {
        if (key != null) {
            otherParamList.put(key, value);
        }
    }

    public ArrayList<Object> getTraceList() {
        return traceList;
    }

    public void clearTrace() {
        if (traceList != null) {
            traceList.clear();
        }
    }

    public void setTraceList(ArrayList<Object> traceList) {
        this.traceList = traceList;
    }

    /**
     * Null or empty items are dropped, which also skips the empty strings produced by absent JSON
     * keys.
     */
    public void addTraceItem(String traceItem) {
        if (!TextUtils.isEmpty(traceItem)) {
            traceList.add(traceItem);
        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObject_id(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectData(String objectType, String objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
    }

    /**
     * The list type and the action fields are omitted when empty, while the four joined fields are
     * always written, as empty strings if nothing was added. A JSONException is logged and the
     * object built so far is returned.
     */
    public JSONObject toJSONData() {
        JSONObject sta = new JSONObject();
        try {
            if (!TextUtils.isEmpty(listType)) {
                sta.put(StaKey.LIST_TYPE, listType);
            }
            sta.put(StaKey.LIST_PARAM, getParamString(paramList));
            sta.put(StaKey.MIDDLE_PARAM, getMiddleString(middleParamList));
            sta.put(StaKey.OTHER_PARAM, getMiddleString(otherParamList));
            sta.put(StaKey.TRACE, getParamString(traceList));
            if (!TextUtils.isEmpty(action)) {
                sta.put(StaKey.ACTION, action);
            }
            if (!TextUtils.isEmpty(objectType)) {
                sta.put(StaKey.OBJECT_TYPE, objectType);
            }
            if (!TextUtils.isEmpty(objectId)) {
                sta.put(StaKey.OBJECT_ID, objectId);
            }
        } catch (JSONException e) {
            WBLog.d(LOG_TAG, "Error occured when generating JSONObject of sta record: " + e.getMessage());
        }

        return sta;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields by reference, so each collection is cloned to let the copy
        // change independently; the elements themselves are shared. The action fields are then
        // cleared so the copy starts without them.
        StaData clone = (StaData) super.clone();
        clone.setParamList((ArrayList<Object>) paramList.clone());
        clone.setMiddleParamList((LinkedHashMap<String, Object>) middleParamList.clone());
        clone.setOtherParamList((LinkedHashMap<String, Object>) otherParamList.clone());
        clone.setTraceList((ArrayList<Object>) traceList.clone());
        clone.action = null;
        clone.objectType = null;
        clone.objectId = null;
        return clone;
    }

    /**
     * Escapes commas and equals signs but not colons or semicolons; e.g. {k: "a,b"} gives
     * "k:a%2Cb;".
     */
    public String getMiddleString(HashMap<String, Object> targetParam) {
        StringBuilder sb = new StringBuilder();
        for (String key : targetParam.keySet()) {
            Object value = targetParam.get(key);
            sb.append(String.format(PATTERN_MID_PAIR, getLegalString(key, REPLACE_COMMA), getLegalString(value, REPLACE_COMMA)));
        }

        return sb.toString();
    }

    /**
     * Joins with underscores after escaping each entry fully, e.g. ["a", "b_c"] gives "a_b%5Fc";
     * an empty list gives "".
     */
    public String getParamString(ArrayList<Object> targetParam) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < targetParam.size(); i++) {
            if (i != 0) {
                sb.append("_");
            }
            sb.append(getLegalString(targetParam.get(i), REPLACE_ALL));
        }

        return sb.toString();
    }

    /**
     * REPLACE_UNDERLINE escapes underscore and equals, REPLACE_COMMA escapes comma and equals, and
     * any other mode escapes all three; e.g. "x_y,z=1" in the default mode gives "x%5Fy%2Cz%3D1".
     */
    private String getLegalString(Object obj, int replace) {
        String objStr = StringUtil.toStringSafe(obj);

        switch (replace) {
            case REPLACE_UNDERLINE:
                objStr = objStr.replace(STRING_UNDERLINE, TRANS_UNDERLINE);
                objStr = objStr.replace(STRING_EQUAL, TRANS_EQUAL);
                break;

            case REPLACE_COMMA:
                objStr = objStr.replace(STRING_COMMA, TRANS_COMMA);
                objStr = objStr.replace(STRING_EQUAL, TRANS_EQUAL);
                break;

            case REPLACE_ALL:
            default:
                objStr = objStr.replace(STRING_UNDERLINE, TRANS_UNDERLINE);
                objStr = objStr.replace(STRING_COMMA, TRANS_COMMA);
                objStr = objStr.replace(STRING_EQUAL, TRANS_EQUAL);
                break;
        }

        return objStr;
    }

    /**
     * To Properties object
     */
    public Properties toProperties() {
        // Properties is a Hashtable, which rejects null values, so a null list type is replaced by
        // STRING_EMPTY.
        Properties staProperties = new Properties();
        staProperties.put(StaKey.LIST_TYPE, getListType() == null ? STRING_EMPTY : getListType());
        staProperties.put(StaKey.LIST_PARAM, getParamString(paramList));
        staProperties.put(StaKey.MIDDLE_PARAM, getMiddleString(middleParamList));
        staProperties.put(StaKey.OTHER_PARAM, getMiddleString(otherParamList));
        staProperties.put(StaKey.TRACE, getParamString(traceList));
        staProperties.put(StaKey.ACTION, getLegalString(getAction(), REPLACE_COMMA));
        staProperties.put(StaKey.OBJECT_TYPE, getLegalString(getObjectType(), REPLACE_COMMA));
        staProperties.put(StaKey.OBJECT_ID, getLegalString(getObjectId(), REPLACE_COMMA));

        return staProperties;
    }

    /**
     * Same content as toProperties, except that the list type is stored as is, which may be null
     * since HashMap allows it.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> staProperties = new HashMap<String, Object>();
        staProperties.put(StaKey.LIST_TYPE, getListType());
        staProperties.put(StaKey.LIST_PARAM, getParamString(paramList));
        staProperties.put(StaKey.MIDDLE_PARAM, getMiddleString(middleParamList));
        staProperties.put(StaKey.OTHER_PARAM, getMiddleString(otherParamList));
        staProperties.put(StaKey.TRACE, getParamString(traceList));
        staProperties.put(StaKey.ACTION, getLegalString(getAction(), REPLACE_COMMA));
        staProperties.put(StaKey.OBJECT_TYPE, getLegalString(getObjectType(), REPLACE_COMMA));
        staProperties.put(StaKey.OBJECT_ID, getLegalString(getObjectId(), REPLACE_COMMA));

        return staProperties;
    }
}
