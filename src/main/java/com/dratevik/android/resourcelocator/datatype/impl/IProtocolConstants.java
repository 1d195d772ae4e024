/*
 * JSON keys and type names read from the config, plus the numeric type codes. The shape is
 * {"app-config":{"page":[{"name","alias","class","attribute":[{"name","mapping-key","type","required","default"}],"flag":[...]}]}}.
 */
package com.dratevik.android.resourcelocator.datatype.impl;

/**
 * all information we need from our config file.
 * please use these constants to avoid hard-coding.
 */
public interface IProtocolConstants {

    public static final String APP_CONFIG = "app-config";
    public static final String PAGE = "page";
    public static final String NAME = "name";
    public static final String ALIAS = "alias";
    public static final String CLASS = "class";
    public static final String ATTRIBUTE = "attribute";
    public static final String MAPPING_KEY = "mapping-key";
    public static final String REQUIRED = "required";
    public static final String DEFAULT = "default";
    public static final String FLAG = "flag";
    public static final String TYPE = "type";

    /**
     * The type names are compared case-insensitively by AttributeType.
     */
    public static final String TYPE_NAME_STRING = "string";
    public static final String TYPE_NAME_LONG = "long";
    public static final String TYPE_NAME_INT = "int";
    public static final String TYPE_NAME_BOOLEAN = "boolean";
    public static final String TYPE_NAME_FLOAT = "float";
    public static final String TYPE_NAME_DOUBLE = "double";

    /**
     * These codes are the case labels in AttributeType.convert, so they must stay distinct.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_DOUBLE = 5;

    /**
     * Used for unknown and null type names.
     */
    public static final int TYPE_DEFAULT = TYPE_STRING;
}
