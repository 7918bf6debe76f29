/*
 * Carries only a plan name, a single string that is the whole body written and read.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Names a prepared plan.
 */
public class ClientsPlanMsg extends ProtocolMessage {

    public String planName() { return planName_; }
    public void planNameIs(String v) { planName_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeString(planName_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        planName_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        // Reset and the initializer both leave the name empty, so a message sent without
        // planNameIs carries an empty name.
        planName_ = "";
    }

    private String planName_ = "";
}
