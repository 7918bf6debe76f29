/*
 * Carries catalog, schema and relation name filters plus a list of RelationType values. The three
 * strings are written first, then the list through Wire as a count followed by each type's
 * ordinal, and deSerializeMessageType reads them in the same order.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Asks for relations (or their privileges); empty names mean all, no types means every type.
 */
public class ClientsRelationMsg extends ProtocolMessage {

    /**
     * Types travel by ordinal, so reordering or inserting constants changes what each number on
     * the wire means.
     */
    public enum RelationType {
        TABLE, VIEW, SYSTEM_TABLE, SYSTEM_VIEW
    }

    public String catalogName() { return catalogName_; }
    public void catalogNameIs(String v) { catalogName_ = v; }
    public String schemaName() { return schemaName_; }
    public void schemaNameIs(String v) { schemaName_ = v; }
    public String relationName() { return relationName_; }
    public void relationNameIs(String v) { relationName_ = v; }
    /**
     * Both accessors hand out the same vector, so callers add types to it directly.
     */
    public Vector<RelationType> types() { return types_; }
    public Vector<RelationType> typesMutable() { return types_; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(catalogName_, true, out);
        serializeString(schemaName_, true, out);
        serializeString(relationName_, true, out);
        Wire.writeEnums(types_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        catalogName_ = deSerializeString(in, true, false);
        schemaName_ = deSerializeString(in, true, false);
        relationName_ = deSerializeString(in, true, false);
        // readEnums appends to types_ without clearing it first, so a reused message should be
        // reset before it is read into.
        Wire.readEnums(RelationType.values(), types_, in);
    }

    @Override
    public void reset() {
        catalogName_ = "";
        schemaName_ = "";
        relationName_ = "";
        types_.clear();
    }

    private String catalogName_ = "";
    private String schemaName_ = "";
    private String relationName_ = "";
    private final Vector<RelationType> types_ = new Vector<RelationType>();
}
