/*
 * Holds four strings describing one server error (message, SQLSTATE code, severity and detail),
 * written and read back in that order with no presence flags, so an unset field travels as an
 * empty string. ClientsErrorInfo sends it nested as a byte block.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * One error as the server reports it: message, SQLSTATE code, severity and detail.
 */
public class ClientsErrorState extends ProtocolMessage {

    public String errorMsg() { return errorMsg_; }
    public void errorMsgIs(String v) { errorMsg_ = v; }
    public String sqlStateCode() { return sqlStateCode_; }
    /**
     * ClientsErrorInfo reads an empty code as no error, so a failure needs a non-empty code here.
     */
    public void sqlStateCodeIs(String v) { sqlStateCode_ = v; }
    public String severity() { return severity_; }
    public void severityIs(String v) { severity_ = v; }
    public String detail() { return detail_; }
    public void detailIs(String v) { detail_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(errorMsg_, true, out);
        serializeString(sqlStateCode_, true, out);
        serializeString(severity_, true, out);
        serializeString(detail_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errorMsg_ = deSerializeString(in, true, false);
        sqlStateCode_ = deSerializeString(in, true, false);
        severity_ = deSerializeString(in, true, false);
        detail_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        // Emptying every field makes a reused state count as success again.
        errorMsg_ = "";
        sqlStateCode_ = "";
        severity_ = "";
        detail_ = "";
    }

    private String errorMsg_ = "";
    private String sqlStateCode_ = "";
    private String severity_ = "";
    private String detail_ = "";
}
