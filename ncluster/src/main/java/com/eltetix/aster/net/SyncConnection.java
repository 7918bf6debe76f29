package com.eltetix.aster.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Blocking raw reads and writes on a connected socket, used for the COPY messages that travel
 * between RPCs. Nothing is buffered, so the other users of the socket see every byte this one
 * does not read.
 */
public class SyncConnection {
  public SyncConnection(Socket sock) throws IOException {
    in_ = sock.getInputStream();
    out_ = sock.getOutputStream();
  }

  /** Reads one byte, waiting as long as it takes. */
  public byte read() throws IOException {
    return (byte) readByte(in_);
  }

  /** Fills the whole buffer. */
  public void read(byte[] buf) throws IOException {
    readFully(in_, buf);
  }

  public void write(byte b) throws IOException {
    out_.write(b);
  }

  public void write(byte[] buf) throws IOException {
    out_.write(buf);
  }

  // The socket may carry a read timeout (the RPC client polls with one); here a timeout only
  // means no byte has come yet.
  static int readByte(InputStream in) throws IOException {
    while (true) {
      try {
        int b = in.read();
        if (b < 0) {
          throw new EOFException("Connection closed by the server");
        }
        return b;
      } catch (SocketTimeoutException e) {
        // keep waiting
      }
    }
  }

  static void readFully(InputStream in, byte[] buf) throws IOException {
    int off = 0;
    while (off < buf.length) {
      try {
        int n = in.read(buf, off, buf.length - off);
        if (n < 0) {
          throw new EOFException("Connection closed by the server");
        }
        off += n;
      } catch (SocketTimeoutException e) {
        // keep waiting
      }
    }
  }

  private final InputStream in_;
  private final OutputStream out_;
}
