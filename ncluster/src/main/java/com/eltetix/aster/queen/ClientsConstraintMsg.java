/*
 * Carries a constraint lookup: four name filters written and read as strings in catalog, schema,
 * relation, constraint order, then the list of constraint kinds through the enum-list helpers. The
 * kind list is a final vector, filled through constraintTypesMutable and cleared in place by
 * reset.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Asks for the constraints of the given types; empty names mean all.
 */
public class ClientsConstraintMsg extends ProtocolMessage {

    /**
     * PRIMARY_KEYS is the only kind and has ordinal 0. readEnums maps incoming entries back
     * through ConstraintType.values(), so each constant's position is part of the format and
     * further kinds belong after it.
     */
    public enum ConstraintType {
        PRIMARY_KEYS
    }

    public String catalogName() { return catalogName_; }
    public void catalogNameIs(String v) { catalogName_ = v; }
    public String schemaName() { return schemaName_; }
    public void schemaNameIs(String v) { schemaName_ = v; }
    public String relationName() { return relationName_; }
    public void relationNameIs(String v) { relationName_ = v; }
    public String constraintName() { return constraintName_; }
    public void constraintNameIs(String v) { constraintName_ = v; }
    /**
     * Both accessors hand out the same final vector, so edits through either one change what is
     * sent.
     */
    public Vector<ConstraintType> constraintTypes() { return constraintTypes_; }
    public Vector<ConstraintType> constraintTypesMutable() { return constraintTypes_; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(catalogName_, true, out);
        serializeString(schemaName_, true, out);
        serializeString(relationName_, true, out);
        serializeString(constraintName_, true, out);
        Wire.writeEnums(constraintTypes_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        catalogName_ = deSerializeString(in, true, false);
        schemaName_ = deSerializeString(in, true, false);
        relationName_ = deSerializeString(in, true, false);
        constraintName_ = deSerializeString(in, true, false);
        Wire.readEnums(ConstraintType.values(), constraintTypes_, in);
    }

    @Override
    public void reset() {
        catalogName_ = "";
        schemaName_ = "";
        relationName_ = "";
        constraintName_ = "";
        constraintTypes_.clear();
    }

    private String catalogName_ = "";
    private String schemaName_ = "";
    private String relationName_ = "";
    private String constraintName_ = "";
    private final Vector<ConstraintType> constraintTypes_ = new Vector<ConstraintType>();
}
