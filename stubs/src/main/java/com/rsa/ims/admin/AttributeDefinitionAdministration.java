// Stand-in for the host's com.rsa.ims.admin.AttributeDefinitionAdministration: attribute definitions of the identity
// store, loaded from the host data's "attributeDefinitions".
package com.rsa.ims.admin;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.host.HostStore;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttributeDefinitionAdministration {
    protected final List<AttributeDefinition> definitions = new CopyOnWriteArrayList<AttributeDefinition>();
    protected HostStore store;
    protected Publisher publisher;

    public void setHostStore(HostStore store) throws GUID.UnknownGUIDTypeException {
        this.store = store;
        for (JsonNode n : store.getData("attributeDefinitions")) {
            AttributeDefinition d = new AttributeDefinition();
            d.guid = HostStore.guid(n, "guid");
            d.name = n.path("name").asText();
            d.objectType = n.path("objectType").asText("PRINCIPAL");
            d.dataType = (char) n.path("dataType").asInt(503);
            d.multiValue = n.path("multiValue").asBoolean();
            List<NameValuePair> picks = new ArrayList<NameValuePair>();
            for (JsonNode v : n.path("pickList")) {
                picks.add(new NameValuePair(v.asText(), v.asText()));
            }
            d.pickList = picks.toArray(new NameValuePair[picks.size()]);
            d.coreAttribute = n.path("core").asBoolean();
            d.intrinsic = n.path("intrinsic").asBoolean();
            d.readOnly = n.path("readOnly").asBoolean();
            d.externalAttribute = n.path("external").asBoolean();
            d.notes = n.path("notes").asText("");
            d.lastUpdatedBy = "admin";
            d.lastUpdatedOn = new Date();
            d.securityDomain = HostStore.guid(n, "securityDomain");
            d.identitySource = HostStore.guid(n, "identitySource");
            definitions.add(d);
        }
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /** The attributes of the object type for the identity source: core ones if asked, intrinsic ones if asked. */
    public AttributeDefinition[] getAttributesForIdentitySource(GUID identitySource, String objectType, boolean includeCore,
            boolean includeIntrinsic) throws DataNotFoundException {
        if (store.findIdentitySource(identitySource) == null) {
            throw new DataNotFoundException("Identity source not found: " + identitySource, "IDENTITY_SOURCE_NOT_FOUND");
        }
        List<AttributeDefinition> result = new ArrayList<AttributeDefinition>();
        for (AttributeDefinition d : definitions) {
            if (d.objectType.equals(objectType) && (d.coreAttribute ? includeCore : identitySource.equals(d.identitySource))
                    && (includeIntrinsic || !d.intrinsic)) {
                result.add(d);
            }
        }
        return result.toArray(new AttributeDefinition[result.size()]);
    }

    /** Deletes the attribute definition and publishes the deletion. */
    public void delete(GUID guid) throws DataNotFoundException, PublicationException {
        if (!definitions.removeIf(d -> d.guid.equals(guid))) {
            throw new DataNotFoundException("Attribute definition not found: " + guid, "ATTRIBUTE_DEFINITION_NOT_FOUND");
        }
        publisher.broadcast(new DomainObjectEvent((byte) 11, "AttributeDefinition", guid.toString(), System.currentTimeMillis()));
    }

    /** The definition of the attribute of the object type ("PRINCIPAL") in the identity source: a core one or its own. */
    public AttributeDefinition trustedLookup(GUID identitySource, String objectType, String name) throws DataNotFoundException {
        for (AttributeDefinition d : definitions) {
            if (d.objectType.equals(objectType) && d.name.equals(name) && (d.coreAttribute || identitySource.equals(d.identitySource))) {
                return d;
            }
        }
        throw new DataNotFoundException("No attribute definition " + name + " in " + identitySource, "ATTRIBUTE_DEFINITION_NOT_FOUND");
    }
}
