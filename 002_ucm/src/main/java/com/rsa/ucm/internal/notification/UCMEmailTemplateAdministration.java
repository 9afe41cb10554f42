package com.rsa.ucm.internal.notification;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;

/**
 * Email template administration interface.
 * 
 *
 */
public interface UCMEmailTemplateAdministration
{

    /**
     * Kept equal to the interface's simple name. This matches how beans are fetched by simple
     * class name in this component, as in the license check.
     */
    public static final String BEAN_NAME = "UCMEmailTemplateAdministration";
    
    /**
     * Returns all email templates.
     * @return - array of email templates.
     * 
     * @throws UnexpectedDataStoreException for any datastore failure.
     */
    UCMEmailTemplate[] getEmailTemplates() throws UnexpectedDataStoreException;
    
    /**
     * Returns the email template with the given name.
     * @param templateName - Template name.
     * @return - the email template.
     * 
     * @throws DataNotFoundException when given template not found.
     */
    UCMEmailTemplate getEmailTemplate(String templateName) throws DataNotFoundException;
    
    /**
     * Updates email templates provided.
     * @param emailTemplates - templates to be updated.
     * 
     * @throws InvalidArgumentException if given arguments are invalid
     * @throws ConcurrentUpdateException when templates is updated by multiple concurrent sessions      
     */
    void updateEmailTemplates(UCMEmailTemplate[] emailTemplates) throws InvalidArgumentException, ConcurrentUpdateException;
    
}
