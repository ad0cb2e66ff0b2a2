/*
 * Stand-in for bytedance AppLog's init config, under the obfuscated name the SDK's caller uses
 * (com.bytedance.applog.m; AppLog is not served by any registry reached here): channel and app
 * name.
 */
package com.bytedance.applog;

public class m {

  private final String channel;
  private final String appName;

  public m(String channel, String appName) {
    this.channel = channel;
    this.appName = appName;
  }

  public String getChannel() {
    return channel;
  }

  public String getAppName() {
    return appName;
  }
}
