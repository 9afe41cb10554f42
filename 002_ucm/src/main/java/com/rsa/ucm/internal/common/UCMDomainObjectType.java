package com.rsa.ucm.internal.common;

import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * UCM domain object types.
 *
 */
public class UCMDomainObjectType extends DomainObjectType {

	/** Unique serialization identifier. */
	private static final long serialVersionUID = -8306360140878847256L;


    /**
     * Id 201 marks UCM requests as a domain object type. It must stay unique among
     * DomainObjectType ids.
     */
    public static final DomainObjectType UCM_REQUEST =
    	new UCMDomainObjectType("UCM_REQUEST", 201);
    

    /**
     * Creates a new DomainObjectType object (for use by subclasses of this
     * class).
     *
     * @param name
     *            The name of the domain object (which can be used to generate
     *            internationalized strings about the domain object).
     * @param id
     *            A unique integer identifier for the domain object.
     */
    protected UCMDomainObjectType(String name, int id) {
        super(name, id);
    }
}
