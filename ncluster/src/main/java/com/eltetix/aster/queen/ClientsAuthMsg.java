/*
 * Builds and parses the client's side of an authentication round. The credential kind goes on the
 * wire as its enum ordinal, the login data as a nested byte block, then six version and release
 * integers and the feature list. deSerializeMessageType reads the fields in exactly the order
 * serializeMessageType writes them. The nested ClientsAuthData and the feature vector are final
 * objects that reset clears in place rather than replacing.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * One authentication round sent by a client, with the client's protocol version, release
 * numbers and feature vector.
 */
public class ClientsAuthMsg extends ProtocolMessage {

    public AuthMsgType authMsgType() { return authMsgType_; }
    public void authMsgTypeIs(AuthMsgType v) { authMsgType_ = v; }
    public ClientsAuthData authData() { return authData_; }
    public ClientsAuthData authDataMutable() { return authData_; }
    public int muleProtocolVersionMajor() { return muleProtocolVersionMajor_; }
    public void muleProtocolVersionMajorIs(int v) { muleProtocolVersionMajor_ = v; }
    public int muleProtocolVersionMinor() { return muleProtocolVersionMinor_; }
    public void muleProtocolVersionMinorIs(int v) { muleProtocolVersionMinor_ = v; }
    public int muleReleaseNumberMajor() { return muleReleaseNumberMajor_; }
    public void muleReleaseNumberMajorIs(int v) { muleReleaseNumberMajor_ = v; }
    public int muleReleaseNumberMinor() { return muleReleaseNumberMinor_; }
    public void muleReleaseNumberMinorIs(int v) { muleReleaseNumberMinor_ = v; }
    public int muleReleaseNumberSubMinor() { return muleReleaseNumberSubMinor_; }
    public void muleReleaseNumberSubMinorIs(int v) { muleReleaseNumberSubMinor_ = v; }
    public int muleReleaseRevNumber() { return muleReleaseRevNumber_; }
    public void muleReleaseRevNumberIs(int v) { muleReleaseRevNumber_ = v; }
    public Vector<Integer> muleFeatureVector() { return muleFeatureVector_; }
    public Vector<Integer> muleFeatureVectorMutable() { return muleFeatureVector_; }

    /** Sets the protocol version from its "major.minor" form. */
    public void muleProtocolVersionIs(String version) {
        // The split pattern is a regular expression, so the dot is escaped; a bare "." would split
        // on every character. For "3.7" this gives major 3 and minor 7, and for "3" the minor
        // falls back to 0. For "3.7.1" the third part is ignored. A non-numeric part, or an empty
        // string, makes parseInt throw NumberFormatException.
        String[] parts = version.split("\\.");
        muleProtocolVersionMajor_ = Integer.parseInt(parts[0]);
        muleProtocolVersionMinor_ = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        // The ordinal is what travels, so reordering or inserting AuthMsgType constants changes
        // the numbers the other side decodes; new constants keep existing values only when added
        // at the end.
        serializeInt(authMsgType_.ordinal(), true, out);
        serializeBytes(authData_.serialize(), true, out);
        serializeInt(muleProtocolVersionMajor_, true, out);
        serializeInt(muleProtocolVersionMinor_, true, out);
        serializeInt(muleReleaseNumberMajor_, true, out);
        serializeInt(muleReleaseNumberMinor_, true, out);
        serializeInt(muleReleaseNumberSubMinor_, true, out);
        serializeInt(muleReleaseRevNumber_, true, out);
        Wire.writeInts(muleFeatureVector_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        // Fields are read in the exact order they were written; changing the order on one side
        // alone misparses every field after the change.
        authMsgType_ = Wire.readEnum(AuthMsgType.values(), in);
        authData_.deSerialize(deSerializeBytes(in, true, false));
        muleProtocolVersionMajor_ = deSerializeInt(in, true, true);
        muleProtocolVersionMinor_ = deSerializeInt(in, true, true);
        muleReleaseNumberMajor_ = deSerializeInt(in, true, true);
        muleReleaseNumberMinor_ = deSerializeInt(in, true, true);
        muleReleaseNumberSubMinor_ = deSerializeInt(in, true, true);
        muleReleaseRevNumber_ = deSerializeInt(in, true, true);
        Wire.readInts(muleFeatureVector_, in);
    }

    @Override
    public void reset() {
        // Mirrors the field initializers, so a reset message serializes the same as a freshly
        // built one and can be reused for the next round.
        authMsgType_ = AuthMsgType.CRED_NONE;
        authData_.reset();
        muleProtocolVersionMajor_ = 0;
        muleProtocolVersionMinor_ = 0;
        muleReleaseNumberMajor_ = 0;
        muleReleaseNumberMinor_ = 0;
        muleReleaseNumberSubMinor_ = 0;
        muleReleaseRevNumber_ = 0;
        muleFeatureVector_.clear();
    }

    private AuthMsgType authMsgType_ = AuthMsgType.CRED_NONE;
    private final ClientsAuthData authData_ = new ClientsAuthData();
    private int muleProtocolVersionMajor_ = 0;
    private int muleProtocolVersionMinor_ = 0;
    private int muleReleaseNumberMajor_ = 0;
    private int muleReleaseNumberMinor_ = 0;
    private int muleReleaseNumberSubMinor_ = 0;
    private int muleReleaseRevNumber_ = 0;
    /**
     * Final, and filled through muleFeatureVectorMutable; both feature accessors return this same
     * vector.
     */
    private final Vector<Integer> muleFeatureVector_ = new Vector<Integer>();
}
