// Stand-in for the host's com.rsa.ims.configuration.impl.MetaDataEntry: how a configuration value is stored
// (single or multi-valued; type 1 = integer, otherwise text). Without a database key, values are kept as they are.
package com.rsa.ims.configuration.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import java.util.Map;

public class MetaDataEntry {
    public static final int TYPE_INTEGER = 1;
    private String name;
    private boolean multi;
    private int type;
    private boolean sensitive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public Object decodeSingleValue(DatabaseCryptoKey key, String value) {
        return value;
    }

    public String encodeSingleValue(DatabaseCryptoKey key, Object value) throws InvalidArgumentException {
        String text = value == null ? null : value.toString();
        if (type == TYPE_INTEGER && text != null) {
            try {
                Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                throw new InvalidArgumentException("Not an integer: " + name, "INVALID_CONFIGURATION_VALUE", new Object[] { name });
            }
        }
        return text;
    }

    public void toMapEntries(Map into) {
        into.put(name, this);
    }
}
