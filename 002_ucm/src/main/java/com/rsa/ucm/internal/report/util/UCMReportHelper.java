package com.rsa.ucm.internal.report.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves report strings for one locale and shares loaded bundles across instances through a
 * static cache.
 */
public class UCMReportHelper {

    public static final String EMPTY_STRING = "";

    public static final Object[] EMPTY_OBJ_ARRAY = new Object[] {};
    private static HashMap resBundles = new HashMap();
    private ResourceBundle resBundle = null;

    private Locale locale = null;

    /** resource bundle file name */
    public static final String UCM_REPORT_RESOURCE_BUNDLE = "UCM_REPORT_RESOURCE_BUNDLE";

    public UCMReportHelper(Locale locale) {
        this.locale = locale;
        try {
            // The cache key uses the locale's display name, and a null locale gets the bare bundle
            // name. The lookup below falls back to the JVM default locale for that case.
            String sResBundleKey = UCM_REPORT_RESOURCE_BUNDLE + ((locale == null) ? EMPTY_STRING : ("." + locale.getDisplayName()));
            // Guards the shared static HashMap, which is not thread-safe, so concurrent
            // constructors cannot corrupt it.
            synchronized (resBundles) {
                resBundle = (ResourceBundle)resBundles.get(sResBundleKey);
                if (resBundle == null) {
                    resBundle = ResourceBundle.getBundle(UCM_REPORT_RESOURCE_BUNDLE, (locale == null) ? Locale.getDefault() : locale,
                            UCMReportHelper.class.getClassLoader());
                    resBundles.put(sResBundleKey, resBundle);
                }
            }
        }
        catch (MissingResourceException mre) {
            // With no bundle found, getI18NString returns each key unchanged instead of failing.
            resBundle = null;
        }
    }

    public String getUCMI18NString(String uniqueKey) {
        return getI18NString(locale, uniqueKey, EMPTY_OBJ_ARRAY);
    }

    /**
     * Method to get a string from the loaded resource bundle for the given key and perform
     * an MessageFormat with the supplied arguments. Returns the key itself if no bundle is loaded.
     * 
     * @param key
     *            Resource key
     * @param objects
     *            Values for formatting the parameterized string
     * @return The resource string with the placeholder values substituted
     */
    public String getI18NString(Locale locale, String key, Object[] objects) {
        String str = null;
        if (key == null) {
            return null;
        }
        if (resBundle != null) {
            // An unknown key makes getString throw MissingResourceException. MessageFormat treats
            // single quotes and braces in the bundle text as syntax.
            str = new MessageFormat(resBundle.getString(key)).format(objects);
        }
        else {
            str = key;
        }
        return str;
    }
}
