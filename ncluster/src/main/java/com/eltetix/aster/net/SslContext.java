package com.eltetix.aster.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A TLS layer over an already connected socket. The server's certificate is checked against the
 * trust store named by javax.net.ssl.trustStore (and its password), else the JVM's default one;
 * a key store named by javax.net.ssl.keyStore gives the client's own certificate. Both are read
 * for each connection, as the driver sets them from its connection settings.
 */
public class SslContext {
  /**
   * Runs the client handshake on sock. When reads stay plain (encryptedReads false) only TLS 1.2
   * is offered: a TLS 1.3 server sends session tickets after the handshake, which would land among
   * the plain bytes read off the socket.
   */
  public SslContext(Socket sock, boolean encryptedReads) throws IOException {
    try {
      KeyManagerFactory kmf = null;
      KeyStore keys = store("javax.net.ssl.keyStore");
      if (keys != null) {
        kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password("javax.net.ssl.keyStore"));
      }
      TrustManagerFactory tmf =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(store("javax.net.ssl.trustStore"));
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
      sslSock_ = (SSLSocket) context.getSocketFactory().createSocket(
          sock, sock.getInetAddress().getHostName(), sock.getPort(), true);
    } catch (GeneralSecurityException e) {
      throw new SSLException("Cannot set up TLS: " + e.getMessage(), e);
    }
    sslSock_.setUseClientMode(true);
    if (!encryptedReads) {
      sslSock_.setEnabledProtocols(new String[] {"TLSv1.2"});
    }
    sslSock_.startHandshake();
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

  // The store named by the system property, or null when it is not set.
  private static KeyStore store(String property) throws GeneralSecurityException, IOException {
    String path = System.getProperty(property);
    if (path == null || path.isEmpty()) {
      return null;
    }
    KeyStore store = KeyStore.getInstance(
        System.getProperty(property + "Type", KeyStore.getDefaultType()));
    try (InputStream in = new FileInputStream(path)) {
      store.load(in, password(property));
    }
    return store;
  }

  private static char[] password(String property) {
    String password = System.getProperty(property + "Password");
    return password == null ? null : password.toCharArray();
  }

  private final SSLSocket sslSock_;
}
