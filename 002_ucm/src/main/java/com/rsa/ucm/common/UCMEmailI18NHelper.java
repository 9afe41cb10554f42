/*
 * Loads the ucm_email resource bundle for a locale and formats messages from it. Bundles are
 * cached in a static map that all instances share, guarded by synchronizing on that map. If the
 * bundle cannot be found, keys are returned as they are.
 */
package com.rsa.ucm.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UCMEmailI18NHelper
{
    
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final Object[] EMPTY_OBJ_ARRAY = new Object[0];

    /**
     * Every access happens inside synchronized(resBundles), because HashMap itself is not
     * thread-safe.
     */
    private static HashMap resBundles = new HashMap();

    private ResourceBundle resBundle = null;
    private Locale locale = null;
    
    public static final String UCM_REQUEST_STATUS_BUNDLE = "ucm_email";

    public UCMEmailI18NHelper(Locale locale)
    {
        this.locale = locale;
        try
        {
            // A null locale gives the key "ucm_email" and loads the bundle for the default locale.
            // Otherwise the display name is appended, for example "ucm_email.English (United
            // States)".
            final String key = UCM_REQUEST_STATUS_BUNDLE + ((locale == null) ? EMPTY_STRING : '.' + locale.getDisplayName());
            synchronized (resBundles)
            {
                resBundle = (ResourceBundle) resBundles.get(key);
                if (resBundle == null)
                {
                    resBundle = ResourceBundle.getBundle(UCM_REQUEST_STATUS_BUNDLE,
                            (locale == null) ? Locale.getDefault() : locale, UCMEmailI18NHelper.class
                            .getClassLoader());
                    resBundles.put(key, resBundle);
                }
            }
        }
        catch (MissingResourceException e)
        {
            // A missing bundle is not treated as an error. The helper then echoes each key back.
            resBundle = null;
        }
    }

    public String getUCMI18NString(String messageKey)
    {
        return getI18NString(locale, messageKey, EMPTY_OBJ_ARRAY);
    }

    /**
     * The locale argument is not consulted, so text always comes from the bundle chosen in the
     * constructor. A key absent from the bundle makes getString throw MissingResourceException,
     * which is not caught here.
     */
    public String getI18NString(Locale locale, String messageKey, Object[] args)
    {
        if (messageKey == null)
        {
            return null;
        }
        MessageFormat mf = null;
        String returnString = null;

        if (resBundle != null)
        {
            mf = new MessageFormat(resBundle.getString(messageKey));
            // With the empty array that getUCMI18NString passes, placeholders such as {0} stay in
            // the text as written.
            returnString = mf.format(args);
        }
        else
        {
            returnString = messageKey;
        }
        return returnString;
    }
}
