/*
 * Stand-in for the Haorui (cn.haorui) ad SDK's platform error (the Haorui SDK is not served by any
 * registry reached here).
 */
package cn.haorui.sdk.core.loader;

public class AdPlatformError {

  private final int code;
  private final String message;

  public AdPlatformError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
