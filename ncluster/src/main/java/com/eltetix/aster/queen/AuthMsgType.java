package com.eltetix.aster.queen;

/**
 * The credential an authentication round carries, or that the server expects next.
 */
public enum AuthMsgType {
    CRED_NONE,   // first round: user and database only
    CRED_PASSWD, // the user's password
    CRED_GSS     // a Kerberos GSS token
}
