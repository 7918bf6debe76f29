package com.eltetix.aster.mule;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One statement's context on a connection. All statements of a connection share its
 * MuleInterface, so only one of them can run a command at a time.
 */
public class StatementContext
{
    public StatementContext(ConnectionContext connCtx)
    {
        connCtx_ = connCtx;
        key_ = nextKey_.incrementAndGet();
    }

    /** Unique key of this context among all statement contexts. */
    public Long key() { return key_; }

    public ConnectionContext connectionContext() { return connCtx_; }

    /** The connection's MuleInterface, for the calls the Mule facade does not wrap. */
    public MuleInterface muleInterface() { return connCtx_.muleInterface(); }

    private static final AtomicLong nextKey_ = new AtomicLong();
    private final ConnectionContext connCtx_;
    private final Long key_;
}
