/*
 * Checks by class lookup that several ad source modules are on the classpath, and fails hard on
 * the first one that is missing.
 */
package com.xm.ark.adcore.core;

final class AdSourceChecker {
    private static boolean sourcesVerified = true;

    private AdSourceChecker() {
        // Throws even when called through reflection, so the class stays a static-only holder.
        throw new RuntimeException(AdSourceChecker.class.getSimpleName() + " should not be instantiated");
    }

    /**
     * Returns at once while the flag is set. Otherwise, each Class.forName probe that fails
     * becomes a RuntimeException, and the flag is set only after every probe passes, so a failed
     * check runs again on the next call.
     */
    static void verifySourcesPresent() {
        if (sourcesVerified) {
            return;
        }

        try {
            Class.forName("com.xm.ark.csjcore.CSJSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上穿山甲广告源");
        }

        try {
            Class.forName("com.xm.ark.gdtcore.GDTSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上广点通广告源");
        }

        try {
            Class.forName("com.xm.ark.kuaishoucore.KuaiShouSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上快手广告源");
        }

        try {
            Class.forName("com.xm.ark.baiducore.baiduSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上百度广告源");
        }

        try {
            Class.forName("com.xm.ark.bingomobicore.bingomobiSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上宾果广告源");
        }
        sourcesVerified = true;
    }
}
