package com.eltetix.aster.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS layer over an already connected socket, with the JVM's default trust settings
 * (javax.net.ssl.trustStore and its password).
 */
public class SslContext {
  public SslContext(Socket sock) throws IOException {
    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    sslSock_ = (SSLSocket) factory.createSocket(sock, sock.getInetAddress().getHostName(),
                                                sock.getPort(), true);
    sslSock_.setUseClientMode(true);
  }

  public InputStream inputStream() throws IOException { return sslSock_.getInputStream(); }
  public OutputStream outputStream() throws IOException { return sslSock_.getOutputStream(); }

  /** Reads one decrypted byte. */
  public int read() throws IOException {
    return SyncConnection.readByte(sslSock_.getInputStream());
  }

  /** Fills the whole buffer with decrypted bytes. */
  public void read(byte[] buf) throws IOException {
    SyncConnection.readFully(sslSock_.getInputStream(), buf);
  }

  public void write(int b) throws IOException {
    sslSock_.getOutputStream().write(b);
  }

  public void write(byte[] buf) throws IOException {
    sslSock_.getOutputStream().write(buf);
  }

  public void flush() throws IOException {
    sslSock_.getOutputStream().flush();
  }

  public void close() throws IOException {
    sslSock_.close();
  }

  private final SSLSocket sslSock_;
}
