/*
 * Carries one round's login data: the nested user info is serialized on its own and written as a
 * byte block, then the secret string follows, and deserialization reads the two back in that same
 * order.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Login data: the user and database, and the secret of the current round (the password for
 * CRED_PASSWD).
 */
public class ClientsAuthData extends ProtocolMessage {

    /**
     * This getter and userInfoMutable return the same final object, so a change made through
     * either one is what the next serialize writes.
     */
    public ClientsUserInfo userInfo() { return userInfo_; }
    public ClientsUserInfo userInfoMutable() { return userInfo_; }
    public String auxAuthInfo() { return auxAuthInfo_; }
    public void auxAuthInfoIs(String v) { auxAuthInfo_ = v; }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBytes(userInfo_.serialize(), true, out);
        serializeString(auxAuthInfo_, true, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        userInfo_.deSerialize(deSerializeBytes(in, true, false));
        auxAuthInfo_ = deSerializeString(in, true, false);
    }

    @Override
    public void reset() {
        userInfo_.reset();
        auxAuthInfo_ = "";
    }

    /**
     * Final and never replaced: reset and deSerialize refill it in place, so references taken from
     * the getters stay current.
     */
    private final ClientsUserInfo userInfo_ = new ClientsUserInfo();
    private String auxAuthInfo_ = "";
}
