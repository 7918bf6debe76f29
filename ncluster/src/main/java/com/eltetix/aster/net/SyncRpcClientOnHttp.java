package com.eltetix.aster.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * RPCs over SyncHttpClient. A call posts its serialized request to the Rpc's path. A 200
 * response carries the response message (Ok), an APP_ERROR_STATUS response the response message
 * of a failed call (AppError); any bytes after the message are the call's payload.
 *
 * A call given up while waiting (retryOnInterruptIs(false), or its thread interrupted) still has
 * its response on the way; the next call reads and drops it before sending, so the connection
 * stays usable.
 */
public class SyncRpcClientOnHttp extends SyncRpcClient {

  public static final int OK_STATUS = 200;
  public static final int APP_ERROR_STATUS = 422;

  public SyncRpcClientOnHttp(SyncHttpClient httpClient) {
    httpClient_ = httpClient;
  }

  @Override
  public void call(Rpc<?, ?> rpc) {
    retryOnInterrupt_ = true;
    BooleanSupplier keepWaiting =
        () -> retryOnInterrupt_ && !Thread.currentThread().isInterrupted();
    boolean sent = false;
    try {
      byte[] body = rpc.request().serialize();
      while (abandonedResponses_ > 0) {
        httpClient_.readResponse(keepWaiting);
        abandonedResponses_--;
      }
      sent = true;
      SyncHttpClient.Response resp = httpClient_.post(rpc.path(), body, keepWaiting);
      if (resp.status_ != OK_STATUS && resp.status_ != APP_ERROR_STATUS) {
        rpc.responseStatusIs(Rpc.Status.InvalidResponse, "HTTP " + resp.status_ + " "
            + resp.reason_ + ": " + new String(resp.body_, StandardCharsets.UTF_8), null);
        return;
      }
      int used = rpc.response().deSerialize(resp.body_, false);
      ByteArrayOutputStream payload = null;
      if (used < resp.body_.length) {
        payload = new ByteArrayOutputStream(resp.body_.length - used);
        payload.write(resp.body_, used, resp.body_.length - used);
      }
      rpc.responseStatusIs(resp.status_ == OK_STATUS ? Rpc.Status.Ok : Rpc.Status.AppError,
                           "", payload);
    } catch (InterruptedIOException e) {
      if (sent) {
        abandonedResponses_++;
      }
      rpc.responseStatusIs(Rpc.Status.Timeout, e.getMessage(), null);
    } catch (IOException e) {
      rpc.responseStatusIs(Rpc.Status.TransportError, e.getMessage(), null);
    } catch (ProtocolMessage.InvalidInput e) {
      rpc.responseStatusIs(Rpc.Status.InvalidResponse,
                           "Invalid message in " + rpc.method() + " call", null);
    }
  }

  @Override
  public void close() throws IOException {
    httpClient_.close();
  }

  private final SyncHttpClient httpClient_;
  private int abandonedResponses_ = 0;
}
