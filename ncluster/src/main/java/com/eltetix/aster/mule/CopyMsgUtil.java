package com.eltetix.aster.mule;

import com.eltetix.aster.net.Ref;
import com.eltetix.aster.net.SslContext;
import com.eltetix.aster.net.SyncConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

public class CopyMsgUtil
{
	private final static Logger logger_ = Logger.getLogger(CopyMsgUtil.class);

	// Since 0 might be valid row number, a standardized special value
	// is needed to indicate that all the rows has been fetched.
	// CopyDone Message with zero length
	public static final int COPY_DONE = -1;

	// Value returned when the copy operation has failed
	public static final int COPY_FAIL = -2;

	
	// Message Types Enumerators for Copy operation
	// Copy data message
	private static final char CopyData = 'd';
	// Copy Done Message
	private static final char CopyDone = 'c';
	// Copy Fail Message
	private static final char CopyFail = 'f';
	// Copy Error Message
	private static final char CopyError = 'E';
	// Copy InResponse Message
	private static final char CopyInResp = 'G';
	// Copy OutResponse Message
	private static final char CopyOutResp = 'H';
	// CommandDone Message
	private static final char CommandDone = 'C';
	
	private SyncConnection dataConn_ = null;
	private SslContext sslContext_ = null;
	private SslClientContext sslClientContext_ = null;
	/**
	 * Construct a new CopyMsgUtil instance for the given connection.
	 *
	 * @param[in] dataConn Connection used to exchange copy messages
	 * @param[in] sslContext SSL context used when SSL is enabled
	 * @param[in] sslClientContext SSL client context of the connection
	 */
	public CopyMsgUtil(SyncConnection dataConn, SslContext sslContext,
	                    SslClientContext sslClientContext) {
		dataConn_ = dataConn;
		sslContext_ = sslContext;
		sslClientContext_ = sslClientContext;
	}

	/**
	 * Receive Copy Out Response message
	 * <p>
	 * This function receives the CopyOutResponse message from server and parses
	 * it. Returns false if the server answered with an error message.
	 */
	public boolean recvCopyOutResponse() throws IOException,
                                        MuleCopyException {
	    logger_.debug("Recieving Copy Out Response");

	    char msgType = '\0';
	    if((sslClientContext_ != null) &&
	        sslClientContext_.sslEncryptReads()) {
	        msgType = (char)sslContext_.read();
	    } else {
	        msgType = (char)dataConn_.read();
	    }

        if((msgType != CopyOutResp) && (msgType != CopyError))  {
            logger_.error("Recieving Copy Out Response Error");
            throw new MuleCopyException("Error in receiving COPY Out response");
        }
        ByteBuffer buf;
        short copyFormat;
        buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);

        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
             sslContext_.read(buf.array());
        } else {
             dataConn_.read(buf.array());
        }

        int msgLen = buf.getInt();
        logger_.trace("msgLen is " + msgLen);

        if (msgType == CopyError) {
            // return false if error message is found in recieving the copy
            // response from server
            logger_.debug("Got error on Copy");
            return false;
        }

        buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.BIG_ENDIAN);

        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            buf.put((byte)sslContext_.read());
        } else {
            buf.put(dataConn_.read());
        }

        buf.rewind();
        copyFormat = buf.getShort();
        logger_.trace("copyFormat is " + copyFormat);

        buf.clear();
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            sslContext_.read(buf.array());
        } else {
            dataConn_.read(buf.array());
        }

        short numAttributes = buf.getShort();

        for (short i = 0; i < numAttributes; i++) {
            buf.clear();

            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                sslContext_.read(buf.array());
            } else {
                dataConn_.read(buf.array());
            }

            copyFormat = buf.getShort();
            logger_.trace("copyFormat is " + copyFormat);
        }
        return true;
    }

    /**
     * Receive Copy In Response Message
     * <p>
     * This function parses the CopyInResponse message from Server.
     * Returns false if the server answered with an error message.
     */
    public boolean recvCopyInResponse() throws IOException,
                                        MuleCopyException {
        logger_.debug("Recieving Copy In Response");
        char msgType= '\0';
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            msgType = (char)sslContext_.read();
        } else {
            msgType = (char)dataConn_.read();
        }

        if((msgType != CopyInResp) && (msgType != CopyError)) {
            logger_.error("Recieving Copy In Response Error");
            throw new MuleCopyException("Error in recieving COPY In response");
        }

        ByteBuffer buf;
        short copyFormat;

        buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            sslContext_.read(buf.array());
        } else {
            dataConn_.read(buf.array());
        }

        int msgLen = buf.getInt(0);
        logger_.trace("msgLen is " + msgLen);

        if (msgType == CopyError) {
            // return false if error message is found in recieving the copy
            // response from server
            logger_.debug("Got error on Copy");
            return false;
        }

        buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.BIG_ENDIAN);

        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            buf.put((byte)sslContext_.read());
        } else {
            buf.put(dataConn_.read());
        }

        buf.rewind();
        copyFormat = buf.getShort();
        logger_.trace("copyFormat is " + copyFormat);

        buf.clear();
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            sslContext_.read(buf.array());
        } else {
            dataConn_.read(buf.array());
        }

        short numAttributes = buf.getShort();

        for (short i = 0; i < numAttributes; i++) {

            buf.clear();

            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                 sslContext_.read(buf.array());
            } else {
                 dataConn_.read(buf.array());
            }
            
			// Check for copyformat value should match with copyformat value
			// passed by user?

			copyFormat = buf.getShort();
            logger_.trace("copyFormat is " + copyFormat);
        }
        return true;
    }

    /**
     * Send Copy Data Message from client to server.
     * <p>
     * This function creates Copy data message from a buffer containing data and
     * send it to server
     * 
     * @param[in] data Buffer containing the data to be copied
     */
    public void sendCopyInData(ByteBuffer data) throws IOException
	{
        logger_.debug("Sending CopyIn Data");
        if (sslContext_ != null) {
            sslContext_.write(CopyData);
        } else {
            dataConn_.write((byte)CopyData);
        }

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.putInt(data.capacity() + 4);
        if(sslContext_ != null) {
            sslContext_.write(buf.array());
        } else {
            dataConn_.write(buf.array());
        }

        if (sslContext_ != null) {
            sslContext_.write(data.array());
            sslContext_.flush();
        } else {
            dataConn_.write(data.array());
        }
    }

    /**
     * Send Copy Done/CopyFail Message
     * <p>
     * This function sends Copy done or copy fail message depending upon the copy
     * status
     * 
     * @param[in] isSuccess If true send Copy done message otherwise Copy Fail
     */
    public void sendCopyInEndOfData(boolean isSuccess) throws IOException,
                                                                MuleCopyException
	{
        logger_.debug("Sending CopyIn End of Data - status " + isSuccess);
        if (sslContext_ != null) {
            sslContext_.write(isSuccess ? CopyDone : CopyFail);
        } else {
            dataConn_.write(isSuccess ? (byte)CopyDone : (byte)CopyFail);
        }

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        int msgLen = 4;
        buf.putInt(msgLen);
        if (sslContext_ != null) {
            sslContext_.write(buf.array());
            sslContext_.flush();
        } else {
            dataConn_.write(buf.array());
        }

        char msgType = '\0';
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            msgType = (char)sslContext_.read();
        } else {
            msgType = (char)dataConn_.read();
        }
        logger_.debug("Sending CopyIn End of Data - status " + msgType);

        if (msgType == CommandDone || msgType == CopyError) {
            logger_.debug("Sending CopyIn End of Data - status " + msgType);
            buf.clear();
            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                sslContext_.read(buf.array());
            } else {
                dataConn_.read(buf.array());
            }

            msgLen = buf.getInt(0);
            if(msgLen < 4) {
                throw new MuleCopyException("Invalid COPY IN message length");
            }
            if (msgType == CopyError) {
                throw new MuleCopyException("COPY IN failed on the server");
            }
        }
    }

    /**
     * Receive Copy Data Message from server.
     * <p>
     * This function receives Copy data message from server and
     * returns the data.
     * 
     * @param[out] ret Length of the returned data, COPY_DONE or COPY_FAIL
     */
    public ByteBuffer getCopyOutData(Ref<Integer> ret) throws IOException,
                                                                MuleCopyException
	{
        logger_.debug("Receiving Copy Out Data");
        char msgType = '\0';
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            msgType = (char)sslContext_.read();
        } else {
            msgType = (char)dataConn_.read();
        }

        if(msgType != CopyData && msgType != CopyDone && msgType != CopyFail) {
            logger_.error("Invalid message type");
            throw new MuleCopyException("Invalid COPY message type");
        }

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.BIG_ENDIAN);
        if((sslClientContext_ != null) &&
            sslClientContext_.sslEncryptReads()) {
            sslContext_.read(buf.array());
        } else {
            dataConn_.read(buf.array());
        }

        int msgLen = buf.getInt(0);
        if(msgLen < 4) {
            throw new MuleCopyException("Invalid COPY Out message length");
        }

        if(msgType == CopyDone || msgLen - 4 == 0) {
            logger_.debug("got copy done");
            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                msgType = (char)sslContext_.read();
            } else {
                msgType = (char)dataConn_.read();
            }

            if(msgType == CommandDone) {
                buf.clear();
                if((sslClientContext_ != null) &&
                    sslClientContext_.sslEncryptReads()) {
                    sslContext_.read(buf.array());
                } else {
                    dataConn_.read(buf.array());
                }

                msgLen = buf.getInt(0);
                if(msgLen < 4) {
                    throw new MuleCopyException("Invalid COPY Done message length");
                }

                ret.valIs(COPY_DONE);
                return null;

            } else {
                throw new MuleCopyException("Invalid message recieved when expecting CommandDone");
            }
        }

        if(msgType == CopyFail) {
            logger_.info("got copy fail");
            // The failure text fills the rest of the message; it is read past so that the next
            // type byte is the one after it.
            byte[] failText = new byte[msgLen - 4];
            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                sslContext_.read(failText);
            } else {
                dataConn_.read(failText);
            }
            if((sslClientContext_ != null) &&
                sslClientContext_.sslEncryptReads()) {
                msgType = (char)sslContext_.read();
            } else {
                msgType = (char)dataConn_.read();
            }

            if(msgType == CopyError) {
                buf.clear();
                if((sslClientContext_ != null) &&
                    sslClientContext_.sslEncryptReads()) {
                    sslContext_.read(buf.array());
                } else {
                    dataConn_.read(buf.array());
                }

                msgLen = buf.getInt(0);
                if(msgLen < 4) {
                    throw new MuleCopyException("Invalid COPY message length");
                }

                ret.valIs(COPY_FAIL);
                return null;
            } else {
            	throw new MuleCopyException("Invalid COPY message recieved expecting CopyError");
            }
        }

        	ByteBuffer outBuffer = ByteBuffer.allocate(msgLen - 4);
			if((sslClientContext_ != null) &&
			    sslClientContext_.sslEncryptReads()) {
			    sslContext_.read(outBuffer.array());
			} else {
			    dataConn_.read(outBuffer.array());
			}

			ret.valIs(msgLen - 4);
            return outBuffer;
        }
}
