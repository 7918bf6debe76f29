/*
 * Builds and parses a run request: the statement text, then the statement kind and execution mode
 * as enum ordinals, then the parameter values as a list of strings, read back in that order. type_
 * decides how statement_ is taken. Reset returns a plain statement in Normal mode with no
 * parameters.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Runs a statement, or the plan it names. With MetadataOnly only the shape of the result is
 * worked out; the following fetch returns it.
 */
public class ClientsExecMsg extends ProtocolMessage {

    /**
     * Statement (ordinal 0) means statement_ holds text to run; PlanName (1) means it holds the
     * name of a prepared plan.
     */
    public enum StatementType {
        Statement, PlanName
    }

    /**
     * Normal travels as 0 and MetadataOnly as 1, so new modes belong after these.
     */
    public enum ExecutionMode {
        Normal, MetadataOnly
    }

    public String statement() { return statement_; }
    public void statementIs(String v) { statement_ = v; }
    public StatementType type() { return type_; }
    public void typeIs(StatementType v) { type_ = v; }
    public ExecutionMode execMode() { return execMode_; }
    public void execModeIs(ExecutionMode v) { execMode_ = v; }
    /**
     * Parameter values travel as strings whatever their SQL type; params and paramsMutable return
     * the same final vector.
     */
    public Vector<String> params() { return params_; }
    public Vector<String> paramsMutable() { return params_; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(statement_, true, out);
        serializeInt(type_.ordinal(), true, out);
        serializeInt(execMode_.ordinal(), true, out);
        Wire.writeStrings(params_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        statement_ = deSerializeString(in, true, false);
        type_ = Wire.readEnum(StatementType.values(), in);
        execMode_ = Wire.readEnum(ExecutionMode.values(), in);
        Wire.readStrings(params_, in);
    }

    @Override
    public void reset() {
        statement_ = "";
        type_ = StatementType.Statement;
        execMode_ = ExecutionMode.Normal;
        params_.clear();
    }

    private String statement_ = "";
    private StatementType type_ = StatementType.Statement;
    private ExecutionMode execMode_ = ExecutionMode.Normal;
    private final Vector<String> params_ = new Vector<String>();
}
