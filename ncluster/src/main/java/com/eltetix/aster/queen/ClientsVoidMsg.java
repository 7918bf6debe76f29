/*
 * Has no fields of its own: serializeMessageType writes nothing, deSerializeMessageType reads
 * nothing, and reset has nothing to clear.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * A request without arguments.
 */
public class ClientsVoidMsg extends ProtocolMessage {

    /**
     * Writes nothing, so the message body adds no bytes of its own.
     */
    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
    }

    @Override
    public void reset() {
    }
}
