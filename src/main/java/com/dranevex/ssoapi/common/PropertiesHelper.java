package com.dranevex.ssoapi.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads one key of a properties file on the class path: getString("sso", key) reads sso.properties.
 */
public class PropertiesHelper {

    /** The key's value, or null when the file or the key is missing. */
    public static String getString(String file, String key) {
        try (InputStream in = PropertiesHelper.class.getClassLoader().getResourceAsStream(file + ".properties")) {
            if (in == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }
}
