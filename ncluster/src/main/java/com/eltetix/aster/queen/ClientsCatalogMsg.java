/*
 * Carries one catalog name as its only field, a single string written and read back, and reset
 * returns it to empty.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks for the catalogs (databases); an empty name means all.
 */
public class ClientsCatalogMsg extends ProtocolMessage {

    public String catalogName() { return catalogName_; }
    public void catalogNameIs(String v) { catalogName_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(catalogName_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        catalogName_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        catalogName_ = "";
    }

    /**
     * Starts empty, so a message sent without calling catalogNameIs asks for every catalog.
     */
    private String catalogName_ = "";
}
