/*
 * Loads the ucm_email resource bundle once per locale and caches it in a static map shared by all
 * instances. Messages are formatted from that bundle with MessageFormat, and when no bundle could
 * be loaded, lookups return the key itself.
 */
package com.rsa.ucm.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UCMEmailI18NHelper {
	public final static 			String  	EMPTY_STRING = "";
	public static final 			Object[]	EMPTY_OBJ_ARRAY = new Object[0];
	
	/**
	 * Bundle cache keyed by the bundle name plus the locale display name. It is only touched
	 * inside blocks synchronized on the map.
	 */
	private static HashMap<String, ResourceBundle> resBundles = new HashMap<String, ResourceBundle>();
	private ResourceBundle m_ResBundle = null;
	private Locale m_locale = null;
	
	public static final String UCM_REQUEST_STATUS_BUNDLE =  "ucm_email";
	
	  public UCMEmailI18NHelper(Locale locale) {
	 
	        m_locale = locale;
	        try {
	            // See if this resource has already been loaded
	            String hashKey = UCM_REQUEST_STATUS_BUNDLE +  ((locale == null ? EMPTY_STRING : "." + locale.getDisplayName()));
	            synchronized (resBundles){
	                m_ResBundle = resBundles.get(hashKey);
	                if ( m_ResBundle == null) {
	                    m_ResBundle = ResourceBundle.getBundle(UCM_REQUEST_STATUS_BUNDLE, locale == null ? Locale.getDefault() : locale, UCMEmailI18NHelper.class.getClassLoader());
	                    resBundles.put(hashKey, m_ResBundle);
	                }
	            }
	        }
	        catch (MissingResourceException mre) {
	            // A failed load is not cached, so each later construction retries it.
	            m_ResBundle = null;
	        }
	    }
	 
	 public String getUCMI18NString(String key){
		return getI18NString(m_locale, key, UCMEmailI18NHelper.EMPTY_OBJ_ARRAY);

	 }

	  public String getI18NString(Locale lc, String key, Object[] args) {
	        if (key == null)
	        	return null;

	        String returnStr = null;
	        if ( m_ResBundle != null) {
	            // A key absent from a loaded bundle makes getString throw
	            // MissingResourceException, which is not caught here. With no arguments,
	            // placeholders such as {0} stay as written.
	            java.text.MessageFormat mf = new java.text.MessageFormat(m_ResBundle.getString(key));
	            returnStr = mf.format(args);
	        } else { // Fall back to the key itself when the bundle could not be loaded.
	        	returnStr = key;
	        }

	        return returnStr;
	    }
}
