/*
 * Creates the concrete datatype objects behind the config interfaces: app, page and attribute
 * configs, and attribute types. Each method returns a new, unpopulated instance on every call, so
 * no two callers share an object and each caller fills in its own, for example through parse on an
 * app config.
 */
package com.dratevik.android.resourcelocator.impl;

import com.dratevik.android.resourcelocator.IDatatypeFactory;
import com.dratevik.android.resourcelocator.datatype.IAppConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeType;
import com.dratevik.android.resourcelocator.datatype.IPageConfig;
import com.dratevik.android.resourcelocator.datatype.impl.AppConfig;
import com.dratevik.android.resourcelocator.datatype.impl.AttributeConfig;
import com.dratevik.android.resourcelocator.datatype.impl.AttributeType;
import com.dratevik.android.resourcelocator.datatype.impl.PageConfig;

public class DatatypeFactory implements IDatatypeFactory {

    /**
     * The returned app config holds nothing until parse is called on it with the JSON config
     * object.
     */
    @Override
    public IAppConfig createAppConfig() {
        return new AppConfig();
    }

    @Override
    public IAttributeConfig createAttributeConfig() {
        return new AttributeConfig();
    }

    @Override
    public IAttributeType createAttributeType() {
        return new AttributeType();
    }

    @Override
    public IPageConfig createPageConfig() {
        return new PageConfig();
    }
}
