/*
 * Holds string fields describing one app install tied to an ad, and Lombok @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package com.xm.ark.adcore.installReminder.data;

import lombok.Data;

@Data
public class InstallAppData {
    private String installState;
    private String adType;
    private String adPlacement;
    private String adResourceId;
    private String adSource;
    private String filePath;
    private String packageName;
}
