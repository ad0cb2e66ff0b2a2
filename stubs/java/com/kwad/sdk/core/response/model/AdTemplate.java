/*
 * Stand-in for the KuaiShou ad SDK's ad template model (the KuaiShou SDK is not served by any
 * registry reached here): the ads of one answer.
 */
package com.kwad.sdk.core.response.model;

import java.util.ArrayList;
import java.util.List;

public class AdTemplate {

  public List<AdInfo> adInfoList = new ArrayList<>();
}
