package com.rsa.ucm.internal.notification.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;

/**
 *  Data access interface for the UCM email templates.
 */
public interface UCMEmailTemplateAccess {

    /**
     * Key string for this interface's bean. Any code that fetches the bean by this name has to
     * change with it.
     */
    public final static String BEAN_NAME = "UCMEmailTemplateAccess";

    /**
     * Gets information about all templates.
     * @return The Array of the templates.
     * @throws UnexpectedDataStoreException
     */
    UCMEmailTemplate[] getEmailTemplates() throws UnexpectedDataStoreException;

    /**
     * Finds the information on the specified template.
     *
     * @param templateID The identifier of the template to find.
     * @return The UCMEmailTemplate object.
     *
     * @throws DataNotFoundException If the email template isn't found.
     * @throws UnexpectedDataStoreException Thrown if the data store cannot read the template.
     *
     */
    UCMEmailTemplate getEmailTemplate(String templateID)
        throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Updates the given email templates.
     *
     * @param ucmEmailTemplates
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    void updateEmailTemplates(UCMEmailTemplate[] ucmEmailTemplates)
        throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException;
}
