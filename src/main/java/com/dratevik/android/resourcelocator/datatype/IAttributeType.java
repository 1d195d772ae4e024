package com.dratevik.android.resourcelocator.datatype;

/**
 * wrapper class for enum data type.
 */
public interface IAttributeType<T> extends IBaseConfigType<T> {

    public int getTypeCode();
    /**
     * Converts a config string into the value type this attribute declares.
     */
    public Object convert(final String valueString);
}
