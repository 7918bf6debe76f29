/*
 * Carries the session settings a client asks the server to apply: auto-commit, current catalog,
 * isolation level and access mode, written and read back in that order. The two nested enums
 * travel as ordinals, and reset restores the same defaults as the field initializers.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Session attributes for the server to apply.
 */
public class ClientsConnectionAttrMsg extends ProtocolMessage {

    /**
     * Sent by ordinal: READ_UNCOMMITTED is 0, READ_COMMITTED 1, REPEATABLE_READ 2 and SERIALIZABLE
     * 3. These constants must keep their order, and new ones must go last.
     */
    public enum TransactionIsolation {
        READ_UNCOMMITTED, READ_COMMITTED, REPEATABLE_READ, SERIALIZABLE
    }

    /**
     * READ_WRITE travels as 0 and READ_ONLY as 1.
     */
    public enum AccessMode {
        READ_WRITE, READ_ONLY
    }

    public boolean autoCommit() { return autoCommit_; }
    public void autoCommitIs(boolean v) { autoCommit_ = v; }
    public String currentCatalog() { return currentCatalog_; }
    public void currentCatalogIs(String v) { currentCatalog_ = v; }
    public TransactionIsolation transactionIsolation() { return transactionIsolation_; }
    public void transactionIsolationIs(TransactionIsolation v) { transactionIsolation_ = v; }
    public AccessMode accessMode() { return accessMode_; }
    public void accessModeIs(AccessMode v) { accessMode_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBoolean(autoCommit_, true, out);
        serializeString(currentCatalog_, true, out);
        serializeInt(transactionIsolation_.ordinal(), true, out);
        serializeInt(accessMode_.ordinal(), true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        autoCommit_ = deSerializeBoolean(in, true, false);
        currentCatalog_ = deSerializeString(in, true, false);
        transactionIsolation_ = Wire.readEnum(TransactionIsolation.values(), in);
        accessMode_ = Wire.readEnum(AccessMode.values(), in);
    }

    @Override
    public void reset() {
        // The defaults are auto-commit on, read committed, read-write and an empty catalog. They
        // match the initializers below, so a reset message and a new one serialize the same.
        autoCommit_ = true;
        currentCatalog_ = "";
        transactionIsolation_ = TransactionIsolation.READ_COMMITTED;
        accessMode_ = AccessMode.READ_WRITE;
    }

    private boolean autoCommit_ = true;
    private String currentCatalog_ = "";
    private TransactionIsolation transactionIsolation_ = TransactionIsolation.READ_COMMITTED;
    private AccessMode accessMode_ = AccessMode.READ_WRITE;
}
