// Stand-in for the host's com.rsa.common.NameValuePair.
package com.rsa.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class NameValuePair implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private Object value;

    public NameValuePair() {
    }

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public static NameValuePair[] fromMap(Map map) {
        NameValuePair[] pairs = new NameValuePair[map.size()];
        int i = 0;
        for (Object e : map.entrySet()) {
            pairs[i++] = new NameValuePair(String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
        }
        return pairs;
    }

    public static Map toMap(NameValuePair[] pairs) {
        Map map = new LinkedHashMap();
        if (pairs != null) {
            for (NameValuePair p : pairs) {
                map.put(p.getName(), p.getValue());
            }
        }
        return map;
    }
}
