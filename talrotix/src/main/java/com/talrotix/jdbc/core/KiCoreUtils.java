package com.talrotix.jdbc.core;

import java.util.Properties;

/**
 * Helpers shared by the Talrotix driver classes.
 */
public class KiCoreUtils
{
    /**
     * Parses the part of the URL after "jdbc:talrotix:", a list of key=value settings separated by
     * semicolons, such as "URL=http://host:9191;UID=user;PWD=secret", into properties.
     * @param subname the text after the sub-protocol
     * @param properties receives the settings
     * @return false when a part is not of the form key=value
     */
    public static boolean parseSubName(String subname, Properties properties)
    {
        for (String part : subname.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            if (equals <= 0) {
                return false;
            }
            properties.setProperty(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
        }
        return true;
    }
}
