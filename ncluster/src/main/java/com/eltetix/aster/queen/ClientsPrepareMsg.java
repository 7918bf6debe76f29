/*
 * Carries a plan name and an SQL statement as two strings, written by serializeMessageType and
 * read back by deSerializeMessageType in the same order; reset returns both to empty strings so
 * the message can be reused.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Prepares statement on the server under planName.
 */
public class ClientsPrepareMsg extends ProtocolMessage {

    public String planName() { return planName_; }
    public void planNameIs(String v) { planName_ = v; }
    public String statement() { return statement_; }
    public void statementIs(String v) { statement_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // The plan name goes first, and deSerializeMessageType must read in this order, or the two
        // values swap.
        serializeString(planName_, true, out);
        serializeString(statement_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        planName_ = deSerializeString(in, true, false);
        statement_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        planName_ = "";
        statement_ = "";
    }

    private String planName_ = "";
    private String statement_ = "";
}
