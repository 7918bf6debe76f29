/*
 * Builds and parses the server's reply to an authentication round. The error info and the two
 * protocol version numbers are optional: each goes on the wire as a boolean presence flag,
 * followed by the value only when the flag is true. The expected credential, the four release
 * numbers and the feature list are always written. The flags are set by errInfoMutable and the
 * version setters and cleared only by reset, so an object reused across replies must be reset
 * between them.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * The server's answer to an authentication round: its error info, the credential it expects
 * next, its protocol version, release numbers and feature vector.
 */
public class ClientsAuthRet extends ProtocolMessage {

    public ClientsErrorInfo errInfo() { return errInfo_; }
    public boolean errInfoExists() { return errInfoExists_; }
    /**
     * Unlike errInfo(), this marks the error info present; edits made through errInfo() alone are
     * not sent unless the flag was already set.
     */
    public ClientsErrorInfo errInfoMutable() { errInfoExists_ = true; return errInfo_; }
    public AuthMsgType expectedAuthType() { return expectedAuthType_; }
    public void expectedAuthTypeIs(AuthMsgType v) { expectedAuthType_ = v; }
    public int muleProtocolVersionMajor() { return muleProtocolVersionMajor_; }
    public boolean muleProtocolVersionMajorExists() { return muleProtocolVersionMajorExists_; }
    /**
     * Setting the value also marks it present, so it is written on the next serialize; only reset
     * clears the flag again.
     */
    public void muleProtocolVersionMajorIs(int v) { muleProtocolVersionMajor_ = v; muleProtocolVersionMajorExists_ = true; }
    public int muleProtocolVersionMinor() { return muleProtocolVersionMinor_; }
    public boolean muleProtocolVersionMinorExists() { return muleProtocolVersionMinorExists_; }
    public void muleProtocolVersionMinorIs(int v) { muleProtocolVersionMinor_ = v; muleProtocolVersionMinorExists_ = true; }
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

    @Override
    protected void serializeMessageType(ByteArrayOutputStream out,
            HashMap<Integer, Integer> msgLenMap) throws InvalidInput {
        serializeBoolean(errInfoExists_, true, out);
        // The nested error block is written only behind a true flag, so the reader has to test the
        // same flag before reading it.
        if (errInfoExists_) {
            serializeBytes(errInfo_.serialize(), true, out);
        }
        // Sent as the ordinal, so AuthMsgType's constant order is part of the format shared with
        // ClientsAuthMsg.
        serializeInt(expectedAuthType_.ordinal(), true, out);
        serializeBoolean(muleProtocolVersionMajorExists_, true, out);
        if (muleProtocolVersionMajorExists_) {
            serializeInt(muleProtocolVersionMajor_, true, out);
        }
        serializeBoolean(muleProtocolVersionMinorExists_, true, out);
        if (muleProtocolVersionMinorExists_) {
            serializeInt(muleProtocolVersionMinor_, true, out);
        }
        serializeInt(muleReleaseNumberMajor_, true, out);
        serializeInt(muleReleaseNumberMinor_, true, out);
        serializeInt(muleReleaseNumberSubMinor_, true, out);
        serializeInt(muleReleaseRevNumber_, true, out);
        Wire.writeInts(muleFeatureVector_, out);
    }

    @Override
    protected void deSerializeMessageType(ByteArrayInputStream in) throws InvalidInput {
        errInfoExists_ = deSerializeBoolean(in, true, false);
        if (errInfoExists_) {
            errInfo_.deSerialize(deSerializeBytes(in, true, false));
        }
        expectedAuthType_ = Wire.readEnum(AuthMsgType.values(), in);
        muleProtocolVersionMajorExists_ = deSerializeBoolean(in, true, false);
        // When the flag is false nothing is read, and the field keeps whatever it held before.
        // Callers should test muleProtocolVersionMajorExists() rather than trust the getter; after
        // reset, for example, an absent value reads as 0.
        if (muleProtocolVersionMajorExists_) {
            muleProtocolVersionMajor_ = deSerializeInt(in, true, true);
        }
        muleProtocolVersionMinorExists_ = deSerializeBoolean(in, true, false);
        if (muleProtocolVersionMinorExists_) {
            muleProtocolVersionMinor_ = deSerializeInt(in, true, true);
        }
        muleReleaseNumberMajor_ = deSerializeInt(in, true, true);
        muleReleaseNumberMinor_ = deSerializeInt(in, true, true);
        muleReleaseNumberSubMinor_ = deSerializeInt(in, true, true);
        muleReleaseRevNumber_ = deSerializeInt(in, true, true);
        Wire.readInts(muleFeatureVector_, in);
    }

    @Override
    public void reset() {
        // Clears the nested error info as well as its flag, so a later errInfoMutable() starts
        // from empty strings.
        errInfo_.reset();
        errInfoExists_ = false;
        expectedAuthType_ = AuthMsgType.CRED_NONE;
        muleProtocolVersionMajor_ = 0;
        muleProtocolVersionMajorExists_ = false;
        muleProtocolVersionMinor_ = 0;
        muleProtocolVersionMinorExists_ = false;
        muleReleaseNumberMajor_ = 0;
        muleReleaseNumberMinor_ = 0;
        muleReleaseNumberSubMinor_ = 0;
        muleReleaseRevNumber_ = 0;
        muleFeatureVector_.clear();
    }

    private final ClientsErrorInfo errInfo_ = new ClientsErrorInfo();
    private boolean errInfoExists_ = false;
    private AuthMsgType expectedAuthType_ = AuthMsgType.CRED_NONE;
    private int muleProtocolVersionMajor_ = 0;
    /**
     * True only after muleProtocolVersionMajorIs, or after deserializing a reply that carried the
     * value.
     */
    private boolean muleProtocolVersionMajorExists_ = false;
    private int muleProtocolVersionMinor_ = 0;
    private boolean muleProtocolVersionMinorExists_ = false;
    private int muleReleaseNumberMajor_ = 0;
    private int muleReleaseNumberMinor_ = 0;
    private int muleReleaseNumberSubMinor_ = 0;
    private int muleReleaseRevNumber_ = 0;
    private final Vector<Integer> muleFeatureVector_ = new Vector<Integer>();
}
