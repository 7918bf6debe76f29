// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.exceptions;

import com.simba.support.exceptions.ErrorException;

public class BadAuthException extends ErrorException {
    private static final long serialVersionUID = 1L;

    public BadAuthException(String message) {
        super(message);
    }
}
