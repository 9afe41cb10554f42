package com.rsa.ucm.internal.notification;

/**
 * Notification related constants.
 * 
 *
 */
public interface NotificationConstants {

    /** Default Content type for notification messages. */
    public static final String DEFAULT_CONTENT_TYPE = "text/html;charset=\"UTF-8\"";
    
    /** To address separator */ 
    public static final String MAIL_ADDRESS_SEPARATOR = ",";
    
    /** Pattern to replace new line in template */
    public static final String TEMPLATE_PATTERN_NEWLINE_REPLACER = "<br/>";
    
    /** New line pattern in text */
    public static final String CARRIAGE_RETURN_PATTERN = "\r\n";
    
    /** Request history attribute name*/
    public static final String REQUEST_HISTORY = "REQUEST_HISTORY"; 
    
}
