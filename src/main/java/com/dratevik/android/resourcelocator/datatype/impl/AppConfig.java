/*
 * Parses the "app-config" JSON object into three lookups: page by name, page name by class name,
 * and alias by class name. The getters read these maps, which stay null until parse has run.
 */
package com.dratevik.android.resourcelocator.datatype.impl;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IConstants;
import com.dratevik.android.resourcelocator.IDatatypeFactory;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.IPageConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements IAppConfig<JSONObject> {

    private Map<String, IPageConfig> pagesByName;
    private Map<String, String> nameByClass;
    private Map<String, String> aliasByClass;

    public Map<String, IPageConfig> getPages() {
        return pagesByName;
    }
    public void setPages(Map<String, IPageConfig> pages) {
        this.pagesByName = pages;
    }

    public IPageConfig getPage(final String name) {
        return (null != name ? pagesByName.get(name) : null);
    }

    public String getNameByClass(final String className) {
        return (null != className ? nameByClass.get(className) : null);
    }

    public String getAliasByClass(final String className) {
        return (null != className ? aliasByClass.get(className) : null);
    }


    @Override
    public boolean parse(JSONObject json) {

        // The maps are replaced on every parse, so parsing again discards all earlier pages.
        pagesByName = new HashMap<String, IPageConfig>();
        nameByClass = new HashMap<String, String>();
        aliasByClass = new HashMap<String, String>();

        if (null != json) {
            // A null input, or a missing "app-config" object, leaves all three maps empty.
            final JSONObject appConfigJson = json.optJSONObject(IProtocolConstants.APP_CONFIG);
            if (null != appConfigJson) {
                final JSONArray pages = appConfigJson.optJSONArray(IProtocolConstants.PAGE);
                // The factory's instance only supplies a class. JSONDatatypeHelper calls
                // newInstance on that class once per array element, which needs a public
                // no-argument constructor.
                final IPageConfig example = ((IDatatypeFactory) ServiceProxyFactory.getProxy(
                        IConstants.PROXY_KEY).getService(IConstants.DATATYPE_FACTORY_KEY)).createPageConfig();
                List<IPageConfig> pageConfigList = new JSONDatatypeHelper<IPageConfig>().createList(example.getClass(), pages);

                // createList returns null when the "page" array is absent. Elements that fail to
                // parse, or that throw, are left out of the list.
                if (null != pageConfigList && pageConfigList.size() > 0) {
                    for (IPageConfig pageConfig : pageConfigList) {
                        // Pages that share a name, or a class, overwrite one another. The later
                        // entry in the array wins.
                        pagesByName.put(pageConfig.getName(), pageConfig);
                        nameByClass.put(pageConfig.getClassName(), pageConfig.getName());

                        // add alias mapping if page has one
                        if (pageConfig.hasAlias()) {
                            aliasByClass.put(pageConfig.getClassName(), pageConfig.getAlias());
                        }
                    }
                }
            }
        }

        // The result is always true, even when nothing was read.
        return true;
    }
}
