/*
 * Carries an index lookup filter as three strings (catalog, schema and relation), written and read
 * back in that fixed order with no presence flags. A filter left unset is sent as the empty string
 * and widens the search instead of being skipped.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks for indexes; empty names mean all.
 */
public class ClientsIndexMsg extends ProtocolMessage {

    public String catalogName() { return catalogName_; }
    public void catalogNameIs(String v) { catalogName_ = v; }
    public String schemaName() { return schemaName_; }
    public void schemaNameIs(String v) { schemaName_ = v; }
    public String relationName() { return relationName_; }
    public void relationNameIs(String v) { relationName_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // There is no index name filter, so the narrowest lookup is by relation.
        serializeString(catalogName_, true, out);
        serializeString(schemaName_, true, out);
        serializeString(relationName_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        catalogName_ = deSerializeString(in, true, false);
        schemaName_ = deSerializeString(in, true, false);
        relationName_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        // Clears all three filters, so a reused message asks for every index.
        catalogName_ = "";
        schemaName_ = "";
        relationName_ = "";
    }

    private String catalogName_ = "";
    private String schemaName_ = "";
    private String relationName_ = "";
}
