package com.dratevik.android.resourcelocator.datatype;

/**
 * all elements under a piece of resource config JSON, including "app-config", "page", "attribute"...
 */
public interface IAppConfig<T> extends IBaseConfigType<T> {

    public IPageConfig getPage(final String name);

    /**
     * Both class lookups are keyed by a page's class name.
     */
    public String getNameByClass(final String className);

    public String getAliasByClass(final String className);
}
