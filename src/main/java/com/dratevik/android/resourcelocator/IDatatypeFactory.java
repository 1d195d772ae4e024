/*
 * Creates empty config objects. AppConfig and PageConfig fetch it through the resource-locator
 * proxy, and use each returned instance's class to build every parsed element by reflection.
 */
package com.dratevik.android.resourcelocator;

import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeType;
import com.dratevik.android.resourcelocator.datatype.IPageConfig;

public interface IDatatypeFactory {

    public IAppConfig createAppConfig();

    public IPageConfig createPageConfig();

    public IAttributeConfig createAttributeConfig();

    public IAttributeType createAttributeType();
}
