/*
 * Stand-in for the KuaiShou ad SDK's privacy controller (the KuaiShou SDK is not served by any
 * registry reached here): the host app answers what the SDK may read and supplies the ids itself.
 * The defaults allow reading and supply nothing.
 */
package com.kwad.sdk.api;

public abstract class KsCustomController {

  public boolean canReadInstalledPackages() {
    return true;
  }

  public boolean canUsePhoneState() {
    return true;
  }

  public String getImei() {
    return null;
  }

  public boolean canUseOaid() {
    return true;
  }

  public String getOaid() {
    return null;
  }

  public String getAndroidId() {
    return null;
  }
}
