/*
 * One page from the config: its name, alias, target class, flags and attributes. The attributes
 * are kept as a list, a map by name, and a map from key to name. parse rebuilds all of this state,
 * and AppConfig indexes the result by name and class.
 */
package com.dratevik.android.resourcelocator.datatype.impl;

import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IConstants;
import com.dratevik.android.resourcelocator.IDatatypeFactory;
import com.dratevik.android.resourcelocator.datatype.IAttributeConfig;
import com.dratevik.android.resourcelocator.datatype.IPageConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig implements IPageConfig<JSONObject> {

    /**
     * These maps and lists are created in parse. getAttribute and getNameByKey depend on it having
     * run first.
     */
    HashMap<String, IAttributeConfig> attributesByName;
    HashMap<String, String> nameByKey;
    ArrayList<IAttributeConfig> attributes;
    ArrayList<String> flags;

    private String name;
    private String alias;
    private String className;

    /**
     * Returns the same list as getFlagList, typed as a raw List.
     */
    public List getFlags() {
        return getFlagList();
    }

    public List getAttributes() {
        return getAttributeList();
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public boolean hasAlias() {
        // A missing "alias" reads as "", so a missing alias counts as none here.
        return !TextUtils.isEmpty(alias);
    }

    public String getClassName() {
        return this.className;
    }
    public void setClassName(String className) {
        this.className = className;
    }

    public IAttributeConfig getAttribute(final String name) {
        return (null != name ? attributesByName.get(name) : null);
    }

    public String getNameByKey(final String key) {
        return (null != key ? nameByKey.get(key) : null);
    }

    public ArrayList<IAttributeConfig> getAttributeList() {
        return attributes;
    }
    public void setAttributes(ArrayList<IAttributeConfig> list) {
        this.attributes = list;
    }

    public ArrayList<String> getFlagList() {
        return flags;
    }
    public void setFlags(ArrayList<String> list) {
        this.flags = list;
    }

    public boolean parse(JSONObject json) {
        boolean result = true;
        do {
            // All collections are reset before the null check, so even a failed parse leaves them
            // empty rather than stale.
            attributesByName = new HashMap<String, IAttributeConfig>();
            nameByKey = new HashMap<String, String>();
            attributes = new ArrayList<IAttributeConfig>();
            flags = new ArrayList<String>();

            if (null == json) {
                result = false;
                break;
            }

            // Each of these becomes "" when the key is absent.
            this.name = json.optString(IProtocolConstants.NAME);
            this.alias = json.optString(IProtocolConstants.ALIAS);
            this.className = json.optString(IProtocolConstants.CLASS);

            // read attributes
            final JSONArray attrsJson = json.optJSONArray(IProtocolConstants.ATTRIBUTE);
            List<IAttributeConfig> attrs = null;
            // Only this instance's class is used. A new instance is created for each JSON element.
            IAttributeConfig example = ((IDatatypeFactory) ServiceProxyFactory.getProxy(IConstants.PROXY_KEY)
                    .getService(IConstants.DATATYPE_FACTORY_KEY)).createAttributeConfig();
            // A missing "attribute" array makes createList return null, and that case is skipped.
            // Entries that fail to parse are dropped.
            attrs = new JSONDatatypeHelper<IAttributeConfig>().createList(example.getClass(), attrsJson);
            if (null != attrs && attrs.size() > 0) {
                for (IAttributeConfig attr : attrs) {
                    // Duplicate names overwrite each other in the map, but every entry stays in
                    // the list in array order.
                    attributesByName.put(attr.getName(), attr);
                    // This maps the external key back to the name. For example, mapping-key "uid"
                    // with name "id" stores "uid" -> "id".
                    nameByKey.put(attr.getKey(), attr.getName());

                    attributes.add(attr);
                }
            }

            // read flags
            final JSONArray flagsJson = json.optJSONArray(IProtocolConstants.FLAG);
            if (null != flagsJson) {
                for (int i=0; i<flagsJson.length(); ++i) {
                    String flagStr = flagsJson.optString(i);
                    // Empty flag strings, including those optString gives for entries it cannot
                    // read, are skipped.
                    if (!TextUtils.isEmpty(flagStr)) {
                        flags.add(flagStr);
                    }
                }
            }
        } while (false);

        // This is false only for a null json. Missing fields still count as success.
        return result;
    }
}
