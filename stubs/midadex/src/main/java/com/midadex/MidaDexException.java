// Stand-in for the MidaDex client's exception (the client here is backed by PostgreSQL).
package com.midadex;

/**
 * An error reported by the MidaDex client or server.
 */
public class MidaDexException extends Exception {

    private static final long serialVersionUID = 1L;

    public MidaDexException(String message) {
        super(message);
    }

    public MidaDexException(String message, Throwable cause) {
        super(message, cause);
    }
}
