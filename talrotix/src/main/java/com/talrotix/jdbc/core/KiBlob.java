/*
 * Holds binary content in a heap ByteBuffer whose limit is the blob length and whose capacity
 * grows as writes need it. Each reading stream works on a duplicate of that buffer, so it has its
 * own position, limit and mark but shares the bytes. setBytes and the stream from setBinaryStream
 * raise the limit and call reallocateIfNeeded when a write passes the capacity. The writing stream
 * takes a new duplicate after any reallocation, because the old one still points at the replaced
 * storage. All positions are one-based, and toString renders the content through
 * ToSqlBinaryString.
 */
package com.talrotix.jdbc.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * implementation of java.sql.Blob
 */
public class KiBlob implements Blob
{
    /**
     * Sets the initial capacity and the extra room added on growth, e.g. a write ending at byte
     * 1500 allocates 1500 + 1024 = 2524 bytes.
     */
    private final int ALLOC_INCREMENT = 1024;
    /**
     * The limit is the blob length; the position is scratch state moved by getBytes, setBytes,
     * reallocation and toString.
     */
    ByteBuffer m_buffer;

    public KiBlob()
    {
        m_buffer = java.nio.ByteBuffer.allocate(ALLOC_INCREMENT);
        // Limit 0 makes the new blob empty while keeping 1024 bytes of room for writes.
        m_buffer.limit(0);
    }

    // Implementation of java.sql.Blob

    /**
     * {@inheritDoc}
     */
    @Override
    public void free() throws SQLException
    {
        // Dropping the old buffer discards its content; the blob is empty again but can still be
        // written.
        m_buffer = java.nio.ByteBuffer.allocate(ALLOC_INCREMENT);
        m_buffer.limit(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getBinaryStream() throws SQLException
    {
        // Positions are one-based, as in JDBC.
        return getBinaryStream(1, m_buffer.limit());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getBinaryStream(final long pos, final long length) throws SQLException
    {
        // A duplicate shares the bytes but has its own cursor, so reading never moves m_buffer's
        // position.
        final ByteBuffer local_copy = m_buffer.duplicate();
        // Converts the one-based pos to a zero-based index, so pos 1 starts at index 0.
        local_copy.position((int)pos - 1);
        // Clamp the end to the current content, e.g. pos 11 and length 100 on 50 bytes gives limit
        // 50.
        long limit = Math.min(pos - 1 + length, m_buffer.limit());
        local_copy.limit((int)limit);
        InputStream ret = new InputStream()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public int available() throws IOException
            {
                return local_copy.remaining();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void close() throws IOException
            {
                // do nothing
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void mark(int readlimit)
            {
                // readlimit is ignored because the whole range stays in memory and reset can
                // always go back.
                local_copy.mark();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean markSupported()
            {
                return true;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read() throws IOException
            {
                if (!local_copy.hasRemaining())
                {
                    return -1;
                }
                // The mask maps the signed byte to 0..255, so a 0xFF byte reads as 255 and not as
                // -1, which means end of stream.
                return local_copy.get() & 0xFF;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read(byte[] bytes) throws IOException
            {
                if (!local_copy.hasRemaining())
                {
                    return -1;
                }
                // Copies at most what remains, e.g. 10 bytes left into a 64-byte array returns 10.
                int count = Math.min(bytes.length, local_copy.remaining());
                local_copy.get(bytes, 0, count);
                return count;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int read(byte[] bytes, int off, int len) throws IOException
            {
                if (!local_copy.hasRemaining())
                {
                    return -1;
                }
                len = Math.min(len, local_copy.remaining());
                local_copy.get(bytes, off, len);
                return len;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void reset() throws IOException
            {
                local_copy.reset();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public long skip(long n) throws IOException
            {
                // Clamps n to 0..remaining, e.g. skip(100) with 30 bytes left moves 30 and returns
                // 30, and a negative n moves nothing.
                n = Math.max(0L, Math.min(n, local_copy.remaining()));
                local_copy.position(local_copy.position() + (int)n);
                return n;
            }
        };
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        byte[] ret = new byte[length];
        // Works on m_buffer itself, so its position is left just after the bytes read; get throws
        // BufferUnderflowException when pos - 1 + length passes the limit.
        m_buffer.position((int)pos - 1);
        m_buffer.get(ret, 0, length);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length() throws SQLException
    {
        return m_buffer.limit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long position(byte[] pattern, long start) throws SQLException
    {
        throw new SQLException("Not Implemented");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long position(Blob pattern, long start) throws SQLException
    {
        throw new SQLException("Not Implemented");
    }

    private void reallocateIfNeeded(int new_len)
    {
        // Grows only past the capacity; the caller must then raise the limit to the new length
        // itself.
        if (new_len > m_buffer.capacity())
        {
            ByteBuffer new_buffer = java.nio.ByteBuffer.allocate(new_len + ALLOC_INCREMENT);
            int old_pos = m_buffer.position();
            int old_limit = m_buffer.limit();
            // Copies only up to the old limit; bytes past the limit are not carried into the new
            // buffer.
            byte[] buff = new byte[old_limit];
            m_buffer.position(0);
            m_buffer.get(buff);
            new_buffer.put(buff);
            // Restores position and limit so that only the capacity changes for the caller.
            new_buffer.position(old_pos);
            new_buffer.limit(old_limit);
            m_buffer = new_buffer;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputStream setBinaryStream(final long pos) throws SQLException
    {
        return new OutputStream()
        {
            // The stream's own cursor, starting at the one-based pos, so writes never move
            // m_buffer's position.
            private ByteBuffer local_copy = m_buffer.duplicate().position((int)pos - 1);

            /**
             * {@inheritDoc}
             */
            @Override
            public void close() throws IOException
            {
                // do nothing
            }

            // Must run before each put: it grows the storage if needed and raises both this
            // stream's limit and the blob's limit to cover the write.
            private void ensureSpace(int len)
            {
                int pos = local_copy.position();
                int new_limit = pos + len;
                if (local_copy.capacity() < new_limit)
                {
                    reallocateIfNeeded(new_limit);
                    // reallocateIfNeeded replaced m_buffer, so a new duplicate is taken and the
                    // saved cursor is restored on it.
                    local_copy = m_buffer.duplicate();
                    local_copy.position(pos);
                }
                if (new_limit > local_copy.limit())
                {
                    local_copy.limit(new_limit);
                }
                // Only a write ending past the current length extends the blob, e.g. writing 2
                // bytes at index 3 of a 10-byte blob keeps length 10.
                if (new_limit > m_buffer.limit())
                {
                    m_buffer.limit(new_limit);
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void flush() throws IOException
            {
                // do nothing
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void write(int b) throws IOException
            {
                ensureSpace(1);
                local_copy.put((byte)b);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void write(byte[] b) throws IOException
            {
                ensureSpace(b.length);
                local_copy.put(b);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                ensureSpace(len);
                local_copy.put(b, off, len);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        // One-based; writing past the end grows the length, e.g. pos 11 with 5 bytes on a 12-byte
        // blob gives length 15.
        int new_len = (int)pos - 1 + bytes.length;
        // Capacity must be grown first, because a ByteBuffer rejects a limit larger than its
        // capacity.
        reallocateIfNeeded(new_len);
        if (new_len > m_buffer.limit())
        {
            m_buffer.limit(new_len);
        }
        m_buffer.position((int)pos - 1);
        m_buffer.put(bytes);
        return bytes.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        int new_len = (int)pos - 1 + len;
        reallocateIfNeeded(new_len);
        if (new_len > m_buffer.limit())
        {
            m_buffer.limit(new_len);
        }
        m_buffer.position((int)pos - 1);
        m_buffer.put(bytes, offset, len);
        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void truncate(long len) throws SQLException
    {
        // Sets the length to len; bytes past it stay in the buffer but are no longer part of the
        // content.
        m_buffer.limit((int)len);
    }

    @Override
    public String toString()
    {
        // Reads from index 0 up to the limit, which leaves m_buffer's position at the end of the
        // content.
        byte[] buff = new byte[m_buffer.limit()];
        m_buffer.position(0);
        m_buffer.get(buff);
        return ToSqlBinaryString(buff);
    }

    /**
     * Convert a byte array to ANSI SQL BINARY format
     * @param buff the byte array
     * @return the converted ANSI string of hex values prefixed
     * by 0x
     */
    public static String ToSqlBinaryString(byte[] buff)
    {
        // For example, bytes {0x0A, 0xFF} give "0x0aff", using the lowercase letters that
        // toHexString produces.
        StringBuilder result = new StringBuilder("0x");
        for (byte b : buff)
        {
            // Prefixing "00" and keeping the last two characters pads single digits, e.g. 0x0A
            // gives "000a" and then "0a".
            String hex = "00"+Integer.toHexString(b & 0xFF);
            hex = hex.substring(hex.length() - 2);
            result.append(hex);
        }
        return result.toString();
    }
}
