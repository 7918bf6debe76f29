// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.utilities;

import java.util.Map;
import java.util.TreeMap;

/** The connection settings handed to a DSI connection; names are matched ignoring case. */
public class ConnSettingRequestMap {
    private final Map<String, Variant> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Variant getProperty(String key) {
        return settings.get(key);
    }

    public void setProperty(String key, Variant value) {
        settings.put(key, value);
    }
}
