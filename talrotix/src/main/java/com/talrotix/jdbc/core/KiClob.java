/*
 * Holds character content in a String field that every mutator replaces with a newly built string.
 * Positions are one-based and checked up front, and out-of-range input throws SQLException with a
 * message naming the check that failed. Reads such as getSubString, the readers and the two
 * position methods index into the current string, and position(Clob) takes the other clob's full
 * text and passes it to position(String). setString overwrites text in place, while the ASCII and
 * character streams capture the prefix before pos when created and replace everything from pos
 * onward on flush or close. getAsciiStream converts the character reader through a library helper.
 */
package com.talrotix.jdbc.core;

import com.simba.dsi.core.utilities.future.NonTrivialJDBCConversions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * implementation of java.sql.Clob
 */
public class KiClob implements Clob
{
    /**
     * Starting as an empty string gives a fresh clob length 0 and keeps every method free of null
     * checks.
     */
    private String m_value = "";

    // Implementation of java.sql.Clob

    /**
     * {@inheritDoc}
     */
    @Override
    public long length() throws SQLException
    {
        return m_value.length();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubString(long pos, int length) throws SQLException
    {
        if (pos < 1)
        {
            throw new SQLException("pos < 1");
        }
        if (length < 0)
        {
            throw new SQLException("length < 0");
        }
        // A pos just past the end gives an empty result, e.g. pos 4 on "abc" returns "".
        if (pos > m_value.length())
        {
            return "";
        }
        // change from one-based pos to zero-based
        int startPos = (int)(pos - 1);
        // Clamps the end to the text, e.g. "abcdef" with pos 3 and length 10 gives indices 2..6
        // and "cdef"; the long sum keeps a large length from overflowing.
        int endPos = (int)Math.min(m_value.length(), (long)startPos + length);
        return m_value.substring(startPos, endPos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getCharacterStream() throws SQLException
    {
        return new StringReader(m_value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getAsciiStream() throws SQLException
    {
        return NonTrivialJDBCConversions.readerToASCIIStream(getCharacterStream());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long position(String searchstr, long start) throws SQLException
    {
        if (start < 1)
        {
            throw new SQLException("start < 1");
        }

        // A start past the end cannot match anything, so it returns -1 without searching.
        if (start > m_value.length())
        {
            return -1;
        }

        // Searches from the zero-based start and converts the result back, e.g. "ll" in "hello"
        // from start 1 is index 2 and returns 3.
        int result = m_value.indexOf(searchstr, (int)(start - 1));
        if (result == -1)
        {
            return -1;
        }
        else
        {
            return result + 1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long position(Clob searchstr, long start) throws SQLException
    {
        if (start < 1)
        {
            throw new SQLException("start < 1");
        }
        else if (start > m_value.length() || (searchstr.length() > m_value.length() - start + 1))
        {
            // Returns early when the pattern is longer than the text from start on, e.g. start 4
            // in a 5-character value leaves 2 characters, too few for a 3-character pattern.
            return -1;
        }
        else
        {
            return position(searchstr.getSubString(1, (int)searchstr.length()), start);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setString(long pos, String str) throws SQLException
    {
        if (pos < 1)
        {
            throw new SQLException("pos < 1");
        }
        else if (pos > m_value.length() + 1)
        {
            throw new SQLException("pos > length() + 1");
        }
        else
        {
            // Overwrites and does not insert, e.g. "abcdef" with pos 2 and "XY" becomes "a" + "XY"
            // + "def" = "aXYdef".
            String beforeInsertion = m_value.substring(0, (int)(pos - 1));
            String afterInsertion;
            // When str reaches or passes the end, no tail is kept and the text grows, e.g. "abc"
            // with pos 3 and "XYZ" gives 3 + 3 = 6 > 4 and "abXYZ".
            if (pos + str.length() > m_value.length() + 1)
            {
                afterInsertion = "";
            }
            else
            {
                afterInsertion = m_value.substring((int)(pos + str.length() - 1));
            }
            m_value = beforeInsertion + str + afterInsertion;
            return str.length();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException
    {
        if (offset < 0)
        {
            throw new SQLException("offset < 0");
        }
        else if (offset >= str.length())
        {
            throw new SQLException("offset >= str.length()");
        }
        else if (len < 0)
        {
            throw new SQLException("len < 0");
        }
        else if ((offset + len) > str.length())
        {
            throw new SQLException("(offset + len) > str.length()");
        }
        // The checks keep substring in range; since offset must be below str.length(), an empty
        // str is rejected here even with len 0.
        return setString(pos, str.substring(offset, offset + len));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream setAsciiStream(final long pos) throws SQLException
    {
        if (pos < 1)
        {
            throw new SQLException("pos < 1");
        }
        else if (pos > m_value.length() + 1)
        {
            throw new SQLException("pos > length() + 1");
        }
        else
        {
            return new ByteArrayOutputStream()
            {
                // The prefix is taken when the stream is made. Flush and close replace everything
                // from pos on with the bytes written so far.
                private String m_prefix = m_value.substring(0, (int)(pos - 1));

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void flush() throws IOException
                {
                    super.flush();
                    // Each flush rebuilds m_value from the saved prefix plus every byte written so
                    // far, decoded as US-ASCII; writes have no effect until a flush or close.
                    m_value = m_prefix + toString("US-ASCII");
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void close() throws IOException
                {
                    flush();
                }
            };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Writer setCharacterStream(final long pos) throws SQLException
    {
        if (pos < 1)
        {
            throw new SQLException("pos < 1");
        }
        else if (pos > m_value.length() + 1)
        {
            throw new SQLException("pos > length() + 1");
        }
        else
        {
            return new StringWriter()
            {
                // As with the ASCII stream, flush and close apply the text, and anything after pos
                // is replaced.
                private String m_prefix = m_value.substring(0, (int)(pos - 1));

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void flush()
                {
                    super.flush();
                    // Each flush rebuilds m_value from the saved prefix plus all text written so
                    // far; writes have no effect until a flush or close.
                    m_value = m_prefix + toString();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void close()
                {
                    flush();
                }
            };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void truncate(final long len) throws SQLException
    {
        if (len < 0)
        {
            throw new SQLException("len < 0");
        }
        else if (len > length())
        {
            throw new SQLException("len > length()");
        }
        else
        {
            // len equal to length() leaves the text unchanged, and len 0 empties it.
            m_value = m_value.substring(0, (int) len);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void free() throws SQLException
    {
        // nothing to release
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException
    {
        if (pos < 1)
        {
            throw new SQLException("pos < 1");
        }
        else if (length < 0)
        {
            throw new SQLException("length < 0");
        }
        else if (pos + length > m_value.length() + 1)
        {
            // The whole range must lie within the text, e.g. on "abcde" pos 4 with length 2 gives
            // 6, which is allowed, while length 3 gives 7 and is rejected.
            throw new SQLException("(pos + length) > (length() + 1)");
        }
        else
        {
            return new StringReader(getSubString(pos, (int)length));
        }
    }

    @Override
    public String toString()
    {
        return m_value;
    }
}
