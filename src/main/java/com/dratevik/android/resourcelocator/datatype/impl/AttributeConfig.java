/*
 * One attribute of a page: its name, an optional mapping key, a value type, a required flag and a
 * default value. These are filled from a JSON object by parse.
 */
package com.dratevik.android.resourcelocator.datatype.impl;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.resourcelocator.IConstants;
import com.dratevik.android.resourcelocator.IDatatypeFactory;
import com.dratevik.android.resourcelocator.datatype.IAttributeConfig;
import com.dratevik.android.resourcelocator.datatype.IAttributeType;

import org.json.JSONObject;

public class AttributeConfig implements IAttributeConfig<JSONObject> {

    private String name;
    private String mappingKey;

    private IAttributeType type;

    private boolean required;

    private String defaultValue;

    public AttributeConfig() {}

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        // For example, {"name":"id"} gives the key "id", while adding "mapping-key":"uid" gives
        // "uid".
        return (null != mappingKey ? mappingKey : name);
    }
    public void setMappingKey(String key) {
        this.mappingKey = key;
    }

    public IAttributeType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean parse(JSONObject json) {
      boolean result = true;

      if (null != json) {
          // optString returns "" when "name" is absent.
          this.name = json.optString(IProtocolConstants.NAME);
          // null when absent, so getKey() falls back to the name
          this.mappingKey = json.optString(IProtocolConstants.MAPPING_KEY, null);

          IDatatypeFactory factory = (IDatatypeFactory) ServiceProxyFactory.getProxy(
                  IConstants.PROXY_KEY).getService(IConstants.DATATYPE_FACTORY_KEY);
          // A fresh type object is created from the datatype factory for each attribute.
          type = factory.createAttributeType();
          // With AttributeType, parse always succeeds, so here only a null json leads to false.
          if (!type.parse(json.optString(IProtocolConstants.TYPE))) {
              result = false;
          }
          else {
              // read required
              this.required = json.optBoolean(IProtocolConstants.REQUIRED);

              // read default
              this.defaultValue = json.optString(IProtocolConstants.DEFAULT);
          }
      }
      else {
          // A null json fails. JSONDatatypeHelper then drops this attribute, for example when an
          // array entry is not an object.
          result = false;
      }

      return result;
    }
}
