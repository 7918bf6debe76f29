/*
 * Carries four filter strings as a request: catalog, schema, procedure and procedure column.
 * serializeMessageType writes them in that order, deSerializeMessageType reads them back in the
 * same order, and reset sets each one to the empty string.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Asks for the parameters and result columns of procedures; empty names mean all.
 */
public class ClientsProcedureColumnMsg extends ProtocolMessage {

    public String catalogName() { return catalogName_; }
    public void catalogNameIs(String v) { catalogName_ = v; }
    public String schemaName() { return schemaName_; }
    public void schemaNameIs(String v) { schemaName_ = v; }
    public String procedureName() { return procedureName_; }
    public void procedureNameIs(String v) { procedureName_ = v; }
    public String procedureColumn() { return procedureColumn_; }
    public void procedureColumnIs(String v) { procedureColumn_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // The four strings are positional and untagged, so adding or reordering a field here needs
        // the same change in deSerializeMessageType.
        serializeString(catalogName_, true, out);
        serializeString(schemaName_, true, out);
        serializeString(procedureName_, true, out);
        serializeString(procedureColumn_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        catalogName_ = deSerializeString(in, true, false);
        schemaName_ = deSerializeString(in, true, false);
        procedureName_ = deSerializeString(in, true, false);
        procedureColumn_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        catalogName_ = "";
        schemaName_ = "";
        procedureName_ = "";
        procedureColumn_ = "";
    }

    /**
     * Fields start as empty strings, the same state that reset restores.
     */
    private String catalogName_ = "";
    private String schemaName_ = "";
    private String procedureName_ = "";
    private String procedureColumn_ = "";
}
