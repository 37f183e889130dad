/*
 * Collects request parameters in a TreeMap, so both output forms list keys in sorted order; add
 * and addEncode return this for chaining.
 */
package com.pn.sdk.utils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Parameter extends TreeMap<String, String> {

    public Parameter add(String key, String value) {
        this.put(key, value);
        return this;
    }

    public Parameter addEncode(String key, String value) {
        this.put(key, CometUtility.urlencode(value));
        return this;
    }

    public String toParameterString() {
        String parameter = "";
        for (Map.Entry<String, String> entry : this.entrySet()) {
            // For add("b","2").add("a","1") this builds "a=1&b=2&" and the trailing & is cut;
            // values are escaped only if added through addEncode.
            parameter += entry.getKey() + "=" + entry.getValue() + "&";
        }
        if (parameter.endsWith("&")) {
            parameter = parameter.substring(0, parameter.length() - 1);
        }
        return parameter;
    }

    public String toParameterJson() {
        return new JSONObject(this).toString();
    }

}
