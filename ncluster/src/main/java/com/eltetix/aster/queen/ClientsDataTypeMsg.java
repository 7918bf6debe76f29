package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks for the server's data types: one row (type OID, name, length) each.
 */
public class ClientsDataTypeMsg extends ProtocolMessage {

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
