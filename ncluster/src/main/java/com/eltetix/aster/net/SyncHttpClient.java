package com.eltetix.aster.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Blocking HTTP/1.1 exchanges over an already connected socket: each RPC is one POST whose body
 * is the serialized request, answered by one response whose body has a Content-Length. The
 * response is read straight from the socket and never beyond its last byte, because COPY
 * messages may follow it on the same stream.
 */
public class SyncHttpClient {

  /** Which directions of the connection go through TLS. */
  public static class SslGlobals {
    public boolean encryptedReads_ = false;
    public boolean encryptWrites_ = false;
  }

  public static class Response {
    public Response(int status, String reason, byte[] body) {
      status_ = status;
      reason_ = reason;
      body_ = body;
    }
    public final int status_;
    public final String reason_;
    public final byte[] body_;
  }

  /**
   * Reads wake up this often (milliseconds) while no byte has arrived, so a waiting call can be
   * given up.
   */
  private static final int WAKE_UP_MILLIS = 200;

  public SyncHttpClient(Socket sock, SslGlobals globals) throws IOException {
    sock_ = sock;
    in_ = sock.getInputStream();
    out_ = sock.getOutputStream();
    if (globals != null) {
      // The handshake runs before the wake-up timeout is set, which would cut it short.
      sslContext_ = new SslContext(sock, globals.encryptedReads_);
      if (globals.encryptedReads_) {
        in_ = sslContext_.inputStream();
      }
      if (globals.encryptWrites_) {
        out_ = sslContext_.outputStream();
      }
    }
    sock_.setSoTimeout(WAKE_UP_MILLIS);
  }

  /** The TLS layer, or null without SSL. */
  public SslContext sslContext() {
    return sslContext_;
  }

  /**
   * Posts body to path and returns the response. While the response has not started,
   * keepWaiting is asked at each wake-up; false ends the wait with InterruptedIOException.
   */
  public Response post(String path, byte[] body, BooleanSupplier keepWaiting) throws IOException {
    ByteArrayOutputStream req = new ByteArrayOutputStream();
    String head = "POST " + path + " HTTP/1.1\r\n"
        + "Host: " + sock_.getInetAddress().getHostAddress() + "\r\n"
        + "Content-Type: application/octet-stream\r\n"
        + "Content-Length: " + body.length + "\r\n\r\n";
    req.write(head.getBytes(StandardCharsets.US_ASCII));
    req.write(body);
    out_.write(req.toByteArray());
    out_.flush();
    return readResponse(keepWaiting);
  }

  /** Reads one response; keepWaiting as for post. */
  public Response readResponse(BooleanSupplier keepWaiting) throws IOException {
    String statusLine = readLine(keepWaiting);
    int length = 0;
    for (String header = readLine(null); header.length() > 0; header = readLine(null)) {
      int colon = header.indexOf(':');
      if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
        length = Integer.parseInt(header.substring(colon + 1).trim());
      }
    }
    String[] parts = statusLine.split(" ", 3);
    if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
      throw new IOException("Malformed HTTP status line: " + statusLine);
    }
    byte[] body = new byte[length];
    SyncConnection.readFully(in_, body);
    return new Response(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "", body);
  }

  public void close() throws IOException {
    if (sslContext_ != null) {
      sslContext_.close();
    }
    sock_.close();
  }

  // Only the first byte of a line may end the wait; once a response has begun it is read whole.
  private String readLine(BooleanSupplier keepWaiting) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b = firstByte(keepWaiting);
    while (b != '\n') {
      if (b != '\r') {
        line.write(b);
      }
      b = SyncConnection.readByte(in_);
    }
    return line.toString("US-ASCII");
  }

  private int firstByte(BooleanSupplier keepWaiting) throws IOException {
    if (keepWaiting == null) {
      return SyncConnection.readByte(in_);
    }
    while (true) {
      try {
        int b = in_.read();
        if (b < 0) {
          throw new EOFException("Connection closed by the server");
        }
        return b;
      } catch (SocketTimeoutException e) {
        if (!keepWaiting.getAsBoolean()) {
          throw new InterruptedIOException("Interrupted while waiting for the server");
        }
      }
    }
  }

  private final Socket sock_;
  private InputStream in_;
  private OutputStream out_;
  private SslContext sslContext_ = null;
}
