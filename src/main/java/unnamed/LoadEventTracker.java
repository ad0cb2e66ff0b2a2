package unnamed;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * Follows each code id's loads: whether a load may start (frequency control), its start and its
 * result.
 */
public final class LoadEventTracker {

    private static final String TAG = "xmscenesdk_AD_LOAD";

    private LoadEventTracker() {
    }

    /**
     * @param bidding whether the code id is priced by bidding
     * @param noEcpm  whether the code id has no configured price
     * @return 0 when the load may start, else the limit type to report
     */
    public static int checkLoadAllowed(String positionId, String sourceType, String crowdId, boolean bidding, boolean noEcpm) {
        // The no-price rule applies only to a non-bidding code id without a configured price. A
        // bidding id is checked without it even when noEcpm is true.
        int veto = AdFrequencyController.check(positionId, crowdId, !bidding && noEcpm);
        if (veto != 0) {
            LogUtils.logd(TAG, "代码位[" + positionId + "]，平台[" + sourceType + "] 命中频控，限制类型：" + veto);
        }
        return veto;
    }

    public static void reportLoadStart(String sessionId, String positionId, String sourceType) {
        // Counts this load toward frequency control, so calling it twice counts two loads.
        AdFrequencyController.recordLoad(positionId);
        LogUtils.logd(TAG, "session[" + sessionId + "] 代码位[" + positionId + "]，平台[" + sourceType + "] 开始加载");
    }

    public static void reportLoadResult(String sessionId, String positionId, String sourceType, int code, String message) {
        LogUtils.logd(TAG, "session[" + sessionId + "] 代码位[" + positionId + "]，平台[" + sourceType + "] 加载结果：" + code + "-" + message);
    }
}
