package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * One batch of a result. responseSchema is the row header (PostgreSQL's text-format row
 * description: field count, then name, table OID, column number, type OID, type size, type
 * modifier and format of each field), empty when the statement returns no rows. The rows follow
 * the message as the call's payload, each a field count and then a length (-1 for NULL) and the
 * text bytes of each field. commandStatus is the command tag, sent with the last batch.
 */
public class ClientsFetchRet extends ProtocolMessage {

    public ClientsErrorInfo errInfo() { return errInfo_; }
    public boolean errInfoExists() { return errInfoExists_; }
    public ClientsErrorInfo errInfoMutable() { errInfoExists_ = true; return errInfo_; }
    public String commandStatus() { return commandStatus_; }
    public void commandStatusIs(String v) { commandStatus_ = v; }
    public boolean endOfData() { return endOfData_; }
    public void endOfDataIs(boolean v) { endOfData_ = v; }
    public byte[] responseSchema() { return responseSchema_; }
    public void responseSchemaIs(byte[] v) { responseSchema_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBoolean(errInfoExists_, true, out);
        if (errInfoExists_) {
            serializeBytes(errInfo_.serialize(), true, out);
        }
        serializeString(commandStatus_, true, out);
        serializeBoolean(endOfData_, true, out);
        serializeBytes(responseSchema_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errInfoExists_ = deSerializeBoolean(in, true, false);
        if (errInfoExists_) {
            errInfo_.deSerialize(deSerializeBytes(in, true, false));
        }
        commandStatus_ = deSerializeString(in, true, false);
        endOfData_ = deSerializeBoolean(in, true, false);
        responseSchema_ = deSerializeBytes(in, true, false);
    }

    @Override
    public void reset() {
        errInfo_.reset();
        errInfoExists_ = false;
        commandStatus_ = "";
        endOfData_ = false;
        responseSchema_ = new byte[0];
    }

    private final ClientsErrorInfo errInfo_ = new ClientsErrorInfo();
    private boolean errInfoExists_ = false;
    private String commandStatus_ = "";
    private boolean endOfData_ = false;
    private byte[] responseSchema_ = new byte[0];
}
