/*
 * Hands a launch-page decision to a checker class named in the SceneAdSdk params. The checker is
 * created once on first use and kept in a static field. The result is false when goMain is null,
 * when no checker is configured or when creating one fails.
 */
package unnamed;

import com.xm.ark.adcore.core.SceneAdSdk;

/**
 * 开屏等页面防护
 **/
public class LaunchPageGuard {
    private static LaunchPageChecker<Runnable> launchPageChecker;

    /**
     * 交由配置的启动页检查器处理，未配置时返回false。
     */
    public static boolean checkLaunchPage(Runnable goMain) {
        if (goMain != null) {
            if (launchPageChecker == null && SceneAdSdk.getSceneAdParams() != null && SceneAdSdk.getSceneAdParams().getLaunchPageChecker() != null) {
                try {
                    // A failed instantiation is swallowed and leaves the field null, so the next
                    // call tries again.
                    launchPageChecker = (LaunchPageChecker) SceneAdSdk.getSceneAdParams().getLaunchPageChecker().newInstance();
                } catch (Exception ignored) {
                }
            }
            if (launchPageChecker != null) {
                return launchPageChecker.check(goMain);
            }
        }
        return false;
    }
}
