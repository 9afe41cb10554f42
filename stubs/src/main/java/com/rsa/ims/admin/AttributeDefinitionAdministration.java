// Stand-in for the host's com.rsa.ims.admin.AttributeDefinitionAdministration: the principal attributes each
// identity source defines (host data "attributeDefinitions": identitySource, name, intrinsic, readOnly, external).
package com.rsa.ims.admin;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostStore;

public class AttributeDefinitionAdministration {
    protected HostStore store;

    public void setHostStore(HostStore store) {
        this.store = store;
    }

    /** The definition of the attribute of the object type ("PRINCIPAL") in the identity source. */
    public AttributeDefinition trustedLookup(GUID identitySource, String objectType, String name) throws DataNotFoundException {
        for (JsonNode n : store.getData("attributeDefinitions")) {
            if (n.path("identitySource").asText().equals(identitySource.getTypedGuid()) && n.path("name").asText().equals(name)
                    && n.path("objectType").asText("PRINCIPAL").equals(objectType)) {
                return new AttributeDefinition(n.path("intrinsic").asBoolean(), n.path("readOnly").asBoolean(), n.path("external").asBoolean());
            }
        }
        throw new DataNotFoundException("No attribute definition " + name + " in " + identitySource, "ATTRIBUTE_DEFINITION_NOT_FOUND");
    }
}
