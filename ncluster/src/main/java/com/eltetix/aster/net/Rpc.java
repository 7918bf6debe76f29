package com.eltetix.aster.net;

import java.io.ByteArrayOutputStream;

/**
 * One remote procedure call: the request to send, the response it is decoded into, and how the
 * call ended. A response may be followed on the wire by a raw payload (a fetch's rows), which is
 * kept as responsePayload().
 */
public class Rpc<Req extends ProtocolMessage, Resp extends ProtocolMessage> {

  public enum Status {
    Ok,             // the server ran the call; response() is its answer
    AppError,       // the server ran the call and failed; response() carries the error
    TransportError, // the connection failed before a response arrived
    Timeout,        // the wait for the response was given up
    InvalidResponse // an answer arrived that is not a response to this call
  }

  public Rpc(String service, String method, Req request, Resp response) {
    service_ = service;
    method_ = method;
    request_ = request;
    response_ = response;
  }

  /** The HTTP path the call is posted to: /service/method. */
  public String path() { return "/" + service_ + "/" + method_; }

  public String method() { return method_; }

  public Req request() { return request_; }
  public void requestIs(Req request) { request_ = request; }

  public Resp response() { return response_; }
  public Status responseStatus() { return status_; }
  public String responseErrorReason() { return reason_; }

  /** Raw bytes that followed the response message, or null when there were none. */
  public ByteArrayOutputStream responsePayload() { return payload_; }

  void responseStatusIs(Status status, String reason, ByteArrayOutputStream payload) {
    status_ = status;
    reason_ = reason;
    payload_ = payload;
  }

  private final String service_;
  private final String method_;
  private Req request_;
  private final Resp response_;
  private Status status_ = Status.TransportError;
  private String reason_ = "Not sent";
  private ByteArrayOutputStream payload_ = null;
}
