/*
 * Carries a user name and a database name as two strings, written by serializeMessageType and read
 * by deSerializeMessageType in that order; reset empties both so the object can be reused.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Who logs in, and to which database.
 */
public class ClientsUserInfo extends ProtocolMessage {

    public String userName() { return userName_; }
    public void userNameIs(String v) { userName_ = v; }
    public String dbName() { return dbName_; }
    public void dbNameIs(String v) { dbName_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // User name goes first; the two strings carry no tags, so swapping these lines without
        // changing the reader would swap the values.
        serializeString(userName_, true, out);
        serializeString(dbName_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        userName_ = deSerializeString(in, true, false);
        dbName_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        userName_ = "";
        dbName_ = "";
    }

    private String userName_ = "";
    private String dbName_ = "";
}
