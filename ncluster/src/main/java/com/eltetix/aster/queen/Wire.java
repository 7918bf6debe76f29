/*
 * Every helper goes through ProtocolMessage's static int and string serializers. readEnum maps a
 * number back to a constant by indexing the array passed in, usually an enum's values(), so the
 * declaration order of that enum is part of the wire format.
 */
package com.eltetix.aster.queen;

import com.eltetix.aster.net.ProtocolMessage;
import com.eltetix.aster.net.ProtocolMessage.InvalidInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Field helpers shared by the Clients messages: an enum travels as its ordinal, a vector as its
 * element count followed by the elements.
 */
class Wire {
    static <E extends Enum<E>> E readEnum(E[] values, ByteArrayInputStream in) throws InvalidInput {
        int ordinal = ProtocolMessage.deSerializeInt(in, true, false);
        // A number past the last constant becomes InvalidInput. With RelationType.values(), which
        // has length 4, the number 1 yields VIEW while 4 yields "Unknown RelationType 4".
        if (ordinal >= values.length) {
            throw new InvalidInput("Unknown " + values[0].getDeclaringClass().getSimpleName()
                                   + " " + ordinal);
        }
        return values[ordinal];
    }

    static void writeStrings(Vector<String> v, ByteArrayOutputStream out) throws InvalidInput {
        ProtocolMessage.serializeInt(v.size(), true, out);
        for (String s : v) {
            ProtocolMessage.serializeString(s, true, out);
        }
    }

    static void readStrings(Vector<String> v, ByteArrayInputStream in) throws InvalidInput {
        // Elements are appended to what v already holds rather than replacing it; a count of zero
        // or less reads nothing more.
        for (int n = ProtocolMessage.deSerializeInt(in, true, false); n > 0; n--) {
            v.add(ProtocolMessage.deSerializeString(in, true, false));
        }
    }

    static void writeInts(Vector<Integer> v, ByteArrayOutputStream out) {
        ProtocolMessage.serializeInt(v.size(), true, out);
        for (int i : v) {
            ProtocolMessage.serializeInt(i, true, out);
        }
    }

    static void readInts(Vector<Integer> v, ByteArrayInputStream in) throws InvalidInput {
        for (int n = ProtocolMessage.deSerializeInt(in, true, false); n > 0; n--) {
            v.add(ProtocolMessage.deSerializeInt(in, true, true));
        }
    }

    static <E extends Enum<E>> void writeEnums(Vector<E> v, ByteArrayOutputStream out) {
        ProtocolMessage.serializeInt(v.size(), true, out);
        for (E e : v) {
            // For example, TABLE then SYSTEM_VIEW is written as 2, 0, 3.
            ProtocolMessage.serializeInt(e.ordinal(), true, out);
        }
    }

    static <E extends Enum<E>> void readEnums(E[] values, Vector<E> v, ByteArrayInputStream in)
        throws InvalidInput {
        // Each element goes through readEnum, so one out-of-range ordinal aborts the read, with
        // the earlier elements already added to v.
        for (int n = ProtocolMessage.deSerializeInt(in, true, false); n > 0; n--) {
            v.add(readEnum(values, in));
        }
    }
}
