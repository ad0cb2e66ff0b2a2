package com.xm.ark.privacyAgreement.bean;

import androidx.annotation.Keep;

/**
 * One entry of the privacyconfig.json asset: the host's privacy category (categoryIn), the
 * category named in the rules (categoryOut) and the text describing the required personal data.
 */
@Keep
public class PrivacyConfigBean {

    public String categoryIn;

    public String categoryOut;

    public String content;
}
