// Stand-in for the com.simba SDK, which cannot be had: only what the drivers call.
package com.simba.dsi.core.utilities.future;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/** Conversions between JDBC stream kinds. */
public final class NonTrivialJDBCConversions {
    private NonTrivialJDBCConversions() {
    }

    /** Reads the whole reader and hands its text back as an ASCII byte stream. */
    public static InputStream readerToASCIIStream(Reader reader) throws SQLException {
        StringWriter text = new StringWriter();
        try {
            reader.transferTo(text);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
