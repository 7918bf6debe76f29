/*
 * Encodes and decodes a versioned binary message format. Static helpers write and read
 * little-endian primitives, UTF-8 strings and byte arrays on in-memory streams, optionally behind
 * a 4-byte length prefix, and throw InvalidInput on malformed input. Subclasses supply the body:
 * serialize writes version byte 1, lets serializeMessageType append fields and record offsets
 * where 4-byte lengths belong, then overwrites those offsets in the finished array. deSerialize
 * calls reset, checks the version, delegates to deSerializeMessageType and by default demands
 * every byte be consumed. cloneFrom copies a message by round-tripping it through both.
 */
package com.eltetix.aster.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class ProtocolMessage {
	/**
	 * Thrown when protocol messages are found to be invalid during
	 * deserialization.
	 */
	public static class InvalidInput extends Exception {
		public InvalidInput() {}
		public InvalidInput(String msg) { super(msg); }
	}
	
	// field-level serialization functions
	// Booleans are 1 for true and 0 for false
	
	public static void serializeBoolean(boolean val, boolean hasLength, 
			ByteArrayOutputStream outputBuf) {
		// True becomes byte 1 and false byte 0; going through serializeByte means hasLength adds a
		// prefix of 1.
		byte convertedVal = (byte) (val ? 1 : 0);
		serializeByte(convertedVal, hasLength, outputBuf);
	}
	
	/**
	 * With hasLength set, each fixed-width writer emits its width as a 4-byte little-endian int
	 * before the value, e.g. serializeShort(258, true) writes 02 00 00 00 then 02 01.
	 */
	public static void serializeByte(byte val, 
			boolean hasLength, ByteArrayOutputStream outputBuf) {
		int len = 1;
		if (hasLength) {
			// The prefix is written with hasLength false, so serializeInt does not prepend a
			// prefix to the prefix.
			serializeInt(len, false, outputBuf);
		}
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(val);
		outputBuf.write(buf.array(), 0, len);
	}
	
	public static void serializeShort(short val, 
			boolean hasLength, ByteArrayOutputStream outputBuf) {
		int len = 2;
		if (hasLength) {
			serializeInt(len, false, outputBuf);
		}
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(val);
		outputBuf.write(buf.array(), 0, len);
	}
	
	public static void serializeInt(int val, 
			boolean hasLength, ByteArrayOutputStream outputBuf) {
		int len = 4;
		if (hasLength) {
			serializeInt(len, false, outputBuf);
		}
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(val);
		outputBuf.write(buf.array(), 0, len);
	}
	
	public static void serializeLong(long val, 
			boolean hasLength, ByteArrayOutputStream outputBuf) {
		int len = 8;
		if (hasLength) {
			serializeInt(len, false, outputBuf);
		}
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putLong(val);
		outputBuf.write(buf.array(), 0, len);
	}
	
	public static void serializeDouble(double val, 
			boolean hasLength, ByteArrayOutputStream outputBuf) {
		int len = 8;
		if (hasLength) {
			serializeInt(len, false, outputBuf);
		}
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf = buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putDouble(val);
		outputBuf.write(buf.array(), 0, len);
	}
	
	public static void serializeString(String val, 
			boolean hasLength, ByteArrayOutputStream outputBuf)
	throws InvalidInput {
		byte[] arr = null;
		try {
			// The prefix counts encoded bytes, not chars: "é" is written as 02 00 00 00 C3 A9.
			arr = val.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new InvalidInput(e.getMessage());
		}
		int sz = arr.length;
		// The length prefix is written regardless of hasLength, since deSerializeString always
		// reads one.
		serializeInt(sz, false, outputBuf);
		// An empty string encodes as just the 4-byte zero prefix.
		if (val.length() == 0) {
			return;
		}
		outputBuf.write(arr, 0, arr.length);
	}

	public static void serializeBytes(byte[] bytes, 
			boolean hasLength, ByteArrayOutputStream outputBuf)
	throws InvalidInput {
		// Assertions only run with -ea; in normal runs the prefix is written whatever hasLength
		// is.
		assert hasLength;
		int sz = bytes.length;
		serializeInt(sz, false, outputBuf);
		if (sz == 0) {
			return;
		}
		outputBuf.write(bytes, 0, sz);
	}
	
	public static boolean deSerializeBoolean(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk)
	throws InvalidInput {
		// Any nonzero byte reads as true, and negativeOk is forced true so a byte such as 0xFF
		// yields true instead of throwing.
		byte val = deSerializeByte(inputBuf, hasLength, true);
		return val != 0;
	}

	public static byte deSerializeByte(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk)
	throws InvalidInput {
		int len = 1;
		if (hasLength) {
			// A prefix must equal the fixed width, so a field written with a different width is
			// rejected rather than misread.
			int sz = deSerializeInt(inputBuf, false, false);
			if (sz != len) {
				throw new InvalidInput();
			}
		}
		// Checking available first means the following read gets all len bytes, since
		// ByteArrayInputStream returns everything up to len that remains.
		if (inputBuf.available() < len) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[len];
		inputBuf.read(arr, 0, len);
		// With negativeOk false, any byte with the sign bit set, such as 0x80 (-128), is rejected.
		if (! negativeOk) {
			if (arr[0] < 0) {
				throw new InvalidInput();
			}
		}
		return arr[0];
	}

	public static short deSerializeShort(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk)
	throws InvalidInput {
		int len = 2;
		if (hasLength) {
			int sz = deSerializeInt(inputBuf, false, false);
			if (sz != len) {
				throw new InvalidInput();
			}
		}
		if (inputBuf.available() < len) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[len];
		inputBuf.read(arr, 0, len);
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		short ret = buf.getShort();
		if (! negativeOk) {
			if (ret < 0) {
				throw new InvalidInput();
			}
		}
		return ret;
	}

	public static int deSerializeInt(ByteArrayInputStream inputBuf, boolean hasLength, boolean negativeOk) 
	throws InvalidInput {
		int len = 4;
		if (hasLength) {
			// The prefix itself is read with hasLength false, so exactly one 4-byte int is
			// consumed as the length.
			int sz = deSerializeInt(inputBuf, false, false);
			if (sz != len) {
				throw new InvalidInput();
			}
		}
		if (inputBuf.available() < len) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[len];
		inputBuf.read(arr, 0, len);
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		int ret = buf.getInt();
		// Bytes FF FF FF FF decode to -1, which throws when negativeOk is false.
		if (! negativeOk) {
			if (ret < 0) {
				throw new InvalidInput();
			}
		}
		return ret;
	}
	
	public static long deSerializeLong(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk) 
	throws InvalidInput {
		int len = 8;
		if (hasLength) {
			int sz = deSerializeInt(inputBuf, false, false);
			if (sz != len) {
				throw new InvalidInput();
			}
		}
		if (inputBuf.available() < len) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[len];
		inputBuf.read(arr, 0, len);
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		long ret = buf.getLong();
		if (! negativeOk) {
			if (ret < 0) {
				throw new InvalidInput();
			}
		}
		return ret;
	}
	
	public static double deSerializeDouble(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk) 
	throws InvalidInput {
		int len = 8;
		if (hasLength) {
			int sz = deSerializeInt(inputBuf, false, false);
			if (sz != len) {
				throw new InvalidInput();
			}
		}
		if (inputBuf.available() < len) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[len];
		inputBuf.read(arr, 0, len);
		ByteBuffer buf = ByteBuffer.wrap(arr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		return buf.getDouble();
	}
	
	public static String deSerializeString(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk)
	throws InvalidInput {
		assert hasLength;
		// The length must fit within the remaining bytes, so a corrupt prefix throws before an
		// array of that size is allocated.
		int strSize = deSerializeInt(inputBuf, false, false);
		if ((inputBuf.available() < strSize) || (strSize < 0)) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[strSize];
		inputBuf.read(arr, 0, strSize);
		try {
			return new String(arr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new InvalidInput(e.getMessage());
		}
	}
	
	public static byte[] deSerializeBytes(ByteArrayInputStream inputBuf, 
			boolean hasLength, boolean negativeOk)
	throws InvalidInput {
		assert hasLength;
		// Same framing as strings; a zero prefix returns an empty array.
		int strSize = deSerializeInt(inputBuf, false, false);
		if ((inputBuf.available() < strSize) || (strSize < 0)) {
			throw new InvalidInput();
		}
		byte[] arr = new byte[strSize];
		inputBuf.read(arr, 0, strSize);
		return arr;
	}

	// hooks to be implemented by message-type-specific derived classes
	
	protected abstract void serializeMessageType(
			ByteArrayOutputStream outputBuf, 
			HashMap<Integer,Integer> msgLenMap) throws InvalidInput;
	/**
	 * serializeMessageType gets the output stream plus an offset-to-length map whose entries
	 * serialize patches afterwards; deSerializeMessageType reads the fields following the version
	 * byte.
	 */
	protected abstract void deSerializeMessageType(
			ByteArrayInputStream inputBuf) throws InvalidInput;
	
	// top level serialization functions
	public byte[] serialize() throws InvalidInput { 
		ByteArrayOutputStream outputBuf = new ByteArrayOutputStream();
		// deSerialize rejects any first byte other than this version.
		byte version = 1;
		serializeByte(version, false, outputBuf);
		// Keys are byte offsets in the final array, where the version byte sits at offset 0;
		// values are the ints to store there.
		HashMap<Integer,Integer> msgLenMap = new HashMap<Integer,Integer>();
		serializeMessageType(outputBuf, msgLenMap);
		
		// Patching happens on the copied array because the stream is append-only; each entry
		// overwrites four bytes starting at its offset, so the subclass must have written a 4-byte
		// placeholder there. Example: entry 5→12 sets ret[5..8] to 0C 00 00 00.
		byte[] ret = outputBuf.toByteArray();
		Set<Integer> keySet = msgLenMap.keySet();
		Iterator<Integer> iter = keySet.iterator();
		
		while (iter.hasNext()) {
			int offset = iter.next();
			int msgLen = msgLenMap.get(offset);
			ByteArrayOutputStream patchBuf = new ByteArrayOutputStream();
			serializeInt(msgLen, false, patchBuf);
			byte[] patchBytes = patchBuf.toByteArray();
			for (int i = 0; i < 4; i++) {
				ret[offset+i] = patchBytes[i];
			}
		}
		return ret;
	}
	
	// returns size of deserialized chunk
	public int deSerialize(byte[] inputBytes) throws InvalidInput {
		return deSerialize(inputBytes, true);
	}
	
	public int deSerialize(byte[] inputBytes, boolean consumeAll) throws InvalidInput {
		// Clearing state first keeps fields from a previously decoded message from surviving into
		// this one.
		reset();
		int inputSize = inputBytes.length;
		ByteArrayInputStream inputBuf = new ByteArrayInputStream(inputBytes);
		byte version = deSerializeByte(inputBuf, false, true);
		if (version != 1) {
			throw new InvalidInput();
		}
		deSerializeMessageType(inputBuf);
		// With consumeAll false, trailing bytes are allowed and the return value marks where the
		// next message starts: a 30-byte input whose message uses 18 bytes leaves 12 available and
		// returns 18.
		if (consumeAll && (inputBuf.available() != 0)) {
			throw new InvalidInput();
		}
		return inputSize - inputBuf.available();
	}
	
	public abstract void reset();
	
	public void cloneFrom(ProtocolMessage src) throws InvalidInput {
		byte[] clone = src.serialize();
		// The copy is decoded with consumeAll true, so this object's deSerializeMessageType must
		// read src's whole encoding or InvalidInput is thrown.
		deSerialize(clone);
	}

}
