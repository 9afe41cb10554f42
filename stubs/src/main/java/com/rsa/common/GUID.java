// Stand-in for the host's com.rsa.common.GUID: an id with its type; the typed form is "type:id".
package com.rsa.common;

import java.io.Serializable;

public class GUID implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String type;
    private final String id;

    protected GUID(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTypedGuid() {
        return type + ":" + id;
    }

    public static String getTypedGuid(GUID guid) {
        return guid == null ? null : guid.getTypedGuid();
    }

    /** Parses the typed form "type:id", or a bare id (the form toString gives) as an identity-store GUID. */
    public static GUID parse(String typedGuid) throws UnknownGUIDTypeException {
        if (typedGuid == null || typedGuid.trim().isEmpty() || typedGuid.startsWith(":")) {
            throw new UnknownGUIDTypeException("Unknown GUID type: " + typedGuid, "INVALID_GUID");
        }
        int colon = typedGuid.indexOf(':');
        if (colon < 0) {
            return new GUID("ims", typedGuid);
        }
        return new GUID(typedGuid.substring(0, colon), typedGuid.substring(colon + 1));
    }

    public boolean equals(Object o) {
        return o instanceof GUID && id.equals(((GUID) o).id) && type.equals(((GUID) o).type);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /** The id, as the host stores GUIDs and compares them with stored ids (the typed form is getTypedGuid()). */
    public String toString() {
        return id;
    }

    public static class UnknownGUIDTypeException extends LocalizableException {
        private static final long serialVersionUID = 1L;

        public UnknownGUIDTypeException(String message, String messageKey) {
            super(message, messageKey);
        }
    }

    public static GUID[] toGuidArray(String[] typedGuids) throws UnknownGUIDTypeException {
        GUID[] result = new GUID[typedGuids.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = parse(typedGuids[i]);
        }
        return result;
    }
}
