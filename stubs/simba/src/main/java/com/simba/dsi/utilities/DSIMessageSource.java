// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.utilities;

import com.simba.support.exceptions.ErrorException;

/** Turns DSIMessageKey names into exceptions carrying their text. */
public class DSIMessageSource {
    public ErrorException createGeneralException(String key, String... params) {
        return new ErrorException(String.format(DSIMessageKey.valueOf(key).text(), (Object[]) params));
    }
}
