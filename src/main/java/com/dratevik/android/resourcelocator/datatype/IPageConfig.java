/*
 * Contract for one page entry: its name, optional alias, target class name, flags and attribute
 * configs.
 */
package com.dratevik.android.resourcelocator.datatype;

import java.util.List;

public interface IPageConfig<T> extends IBaseConfigType<T> {

    public String getName();
    public String getAlias();
    public boolean hasAlias();
    public String getClassName();
    public List<String> getFlags();
    public List<IAttributeConfig> getAttributes();
}
