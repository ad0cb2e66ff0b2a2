package com.xm.ark.adcore.logout;

/**
 * Host hook run before the logout hint shows (and when the web page logs the user out). The
 * class is named in SceneAdParams.getBeforeLogoutHint and needs a no-arg constructor.
 */
public interface IBeforeLogoutHint {
    /**
     * Returns nothing, so the hook cannot cancel the hint by its result.
     */
    void run();
}
