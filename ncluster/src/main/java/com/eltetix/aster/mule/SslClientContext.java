package com.eltetix.aster.mule;

/**
 * SSL settings of a connection. Writes always go through TLS; reads do only when
 * sslEncryptReads() is true.
 */
public class SslClientContext
{
    public SslClientContext(boolean sslEncryptReads)
    {
        sslEncryptReads_ = sslEncryptReads;
    }

    public boolean sslEncryptReads() { return sslEncryptReads_; }

    private final boolean sslEncryptReads_;
}
