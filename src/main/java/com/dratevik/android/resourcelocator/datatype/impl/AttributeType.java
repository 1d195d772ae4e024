/*
 * Turns a case-insensitive type name into a type code from IProtocolConstants, then converts value
 * strings to that type. Parsing sets typeCode, which starts at 0 (string), and convert switches on
 * it.
 */
package com.dratevik.android.resourcelocator.datatype.impl;

import com.dratevik.android.resourcelocator.datatype.IAttributeType;

public class AttributeType implements IAttributeType {

    private int typeCode;

    public AttributeType() {}

    @Override
    public boolean parse(Object object) {
        // The argument must be a String or null. Any other object throws ClassCastException.
        return parseTypeName((String) object);
    }

    /**
     * maps a type name to its type code.
     */
    private int toTypeCode(final String typeName) {
        // Names that match none of the checks below, such as "date", keep this default, which is
        // the string code.
        int code = IProtocolConstants.TYPE_DEFAULT;
        do {
            // A null name also maps to string.
            if (null == typeName || typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_STRING)) {
                code = IProtocolConstants.TYPE_STRING;
                break;
            }

            if (typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_LONG)) {
                code = IProtocolConstants.TYPE_LONG;
                break;
            }

            if (typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_INT)) {
                code = IProtocolConstants.TYPE_INT;
                break;
            }

            if (typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_BOOLEAN)) {
                code = IProtocolConstants.TYPE_BOOLEAN;
                break;
            }

            if (typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_FLOAT)) {
                code = IProtocolConstants.TYPE_FLOAT;
                break;
            }

            if (typeName.equalsIgnoreCase(IProtocolConstants.TYPE_NAME_DOUBLE)) {
                code = IProtocolConstants.TYPE_DOUBLE;
                break;
            }

            // others are treated as String now...
        } while (false);

        return code;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * @return always true, unknown type names are treated as string.
     */
    public boolean parseTypeName(final String typeName) {
        // Unknown names never fail. They become strings, so this method always succeeds.
        typeCode = toTypeCode(typeName);
        return true;
    }

    /**
     * returns the original string if it can't be converted to the type.
     */
    public Object convert(final String valueString) {
        // Starting from the input means a failed conversion hands back the original string.
        Object obj = valueString;
        try {
            switch (typeCode) {
                case IProtocolConstants.TYPE_LONG:
                    // For example, "abc" with the long code throws NumberFormatException. That is
                    // caught below, and "abc" is returned unchanged.
                    obj = Long.valueOf(valueString);
                    break;
                case IProtocolConstants.TYPE_INT:
                    obj = Integer.valueOf(valueString);
                    break;
                case IProtocolConstants.TYPE_BOOLEAN:
                    // This never throws. Any text other than a case-insensitive "true", such as
                    // "yes", becomes false.
                    obj = Boolean.valueOf(valueString);
                    break;
                case IProtocolConstants.TYPE_FLOAT:
                    obj = Float.valueOf(valueString);
                    break;
                case IProtocolConstants.TYPE_DOUBLE:
                    obj = Double.valueOf(valueString);
                    break;
                case IProtocolConstants.TYPE_STRING:
                default:
                    obj = valueString;
                    break;
            }
        } catch (Exception e) {
            // The failure is only printed, and the caller still gets the unconverted value.
            e.printStackTrace();
        }

        return obj;
    }

    
}
