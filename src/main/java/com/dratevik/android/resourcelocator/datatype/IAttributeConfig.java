package com.dratevik.android.resourcelocator.datatype;

/**
 * used as config of attributes in a page
 */
public interface IAttributeConfig<T> extends IBaseConfigType<T> {

    public IAttributeType getType();
    public String getName();
    /**
     * The key used in the data. AttributeConfig falls back to the name.
     */
    public String getKey();
    public boolean isRequired();
    public String getDefaultValue();
}
