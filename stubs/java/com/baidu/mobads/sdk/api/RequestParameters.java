/*
 * Stand-in for the Baidu (mobads) ad SDK's request parameters (the Baidu SDK is not served by any
 * registry reached here): built by its Builder; carries no settings of its own.
 */
package com.baidu.mobads.sdk.api;

public class RequestParameters {

  private RequestParameters() {
  }

  public static class Builder {
    public RequestParameters build() {
      return new RequestParameters();
    }
  }
}
