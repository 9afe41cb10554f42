// Stand-in for the host's com.rsa.ims.common.search.FilterCloner: a deep copy of a search filter.
package com.rsa.ims.common.search;

import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FilterCloner {
    private FilterCloner() {
    }

    public static Object deepCopy(Filter filter) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(filter);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }
}
