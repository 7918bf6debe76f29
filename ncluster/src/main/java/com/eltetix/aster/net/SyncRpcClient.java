package com.eltetix.aster.net;

import java.io.IOException;

/**
 * Makes blocking RPCs. call() always returns; how the call ended is in the Rpc's status.
 */
public abstract class SyncRpcClient {

  /** Sends the request, waits for the response and fills in rpc's response and status. */
  public abstract void call(Rpc<?, ?> rpc);

  public abstract void close() throws IOException;

  /**
   * With false, a call that is waiting for its response gives up at its next wake-up and ends
   * with Timeout. Each new call starts out retrying again.
   */
  public void retryOnInterruptIs(boolean retry) {
    retryOnInterrupt_ = retry;
  }

  protected volatile boolean retryOnInterrupt_ = true;
}
