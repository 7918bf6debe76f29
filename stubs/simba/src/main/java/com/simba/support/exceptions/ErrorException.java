// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.support.exceptions;

/** The DSI layer's checked error; the JDBC layer turns it into an SQLException. */
public class ErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ErrorException(String message) {
        super(message);
    }

    public ErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
