/*
 * Wraps an AdWorker so that each ad callback is logged and then passed to an optional
 * IAdListenerExt, and adds a risk-control layer that is active only while
 * SceneAdSdkExt.isRiskEnabled() returns true. With risk on, load() and loadPushCacheSafe() refuse
 * a reward-video position when canShowRewardVideo() rejects it, and report the refusal through
 * reportRiskControl(). For reward-video sources, onAdShowed registers the gyroscope listener and
 * raises a counter stored under a date key. onAngleXChanged sets a moved flag and onAdClosed
 * unregisters the sensor and reports that flag, while onAdLoaded clears it, so load, show and
 * close together make one measurement. Most other members pass straight through to adWorker and
 * return a fallback when it is null.
 */
package com.xm.ark.ext

import android.app.Activity
import android.content.Context
import android.hardware.SensorManager

import com.xm.ark.adcore.ad.data.AdData2
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean
import com.xm.ark.adcore.ad.listener.EmptyAdListener
import com.xm.ark.adcore.ad.loader.AdLoader
import com.xm.ark.adcore.ad.source.AdSource
import com.xm.ark.adcore.core.AdWorker
import com.xm.ark.adcore.core.AdWorkerParams
import com.xm.ark.adcore.core.SceneAdSdk
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.global.AdSourceType
import com.xm.ark.base.common.ad.SceneAdPath
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.base.utils.log.LogUtils

import ark.risk.sensor.core.AngleChangeListener
import ark.risk.core.impl.RewardEventTracker
import ark.risk.core.impl.RewardShowTracker
import ark.risk.sensor.core.GyroscopeListener

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

import unnamed.PrefsStore

/**
 * Serves as the AngleChangeListener for its own GyroscopeListener, so angle changes during a
 * reward video arrive in onAngleXChanged. The context, request and params go directly into the
 * AdWorker built in init. adListener may be null or replaced later, and every callback reads it at
 * call time, so a replacement takes effect on the next event.
 */
class AdWorkerExt @JvmOverloads constructor(
    @JvmField var context: Context?,
    req: SceneAdRequest,
    params: AdWorkerParams? = null,
    @JvmField var adListener: IAdListenerExt? = null
) : AngleChangeListener {
    /**
     * Assigned in init, but it remains a nullable public var, so each pass-through member checks
     * it and returns a fallback value such as false, null, 0, 0.0 or true when it is null.
     */
    @JvmField
    var adWorker: AdWorker? = null
    /**
     * Product id taken from the request; load() and loadPushCacheSafe() pass it to
     * SceneAdSdkExt.isRewardVideoAdPosition to decide whether the reward-video limit applies at
     * all.
     */
    @JvmField
    var adPosition: String? = req.adProductId
    /**
     * Holds the ext_gyroscope_changed flag that onAdLoaded clears, onAngleXChanged sets and
     * onAdClosed reads; other methods open their own PrefsStore on the same SP_NAME.
     */
    @JvmField
    var prefsStore: PrefsStore = PrefsStore(context, SP_NAME)
    /**
     * Created with this object as its callback. Its sensorManager is filled in when a reward video
     * is shown and set back to null on close, and onAdClosed uses that to tell whether a
     * registration is active.
     */
    @JvmField
    var mGyroscopeListener: GyroscopeListener = GyroscopeListener.create(context, this)

    init {
        // This anonymous EmptyAdListener is the listener AdWorker receives; every override logs,
        // runs any risk logic, and only then forwards to adListener.
        adWorker = AdWorker(context, req, params, object : EmptyAdListener() {
            override fun onAdShowed() {
                LogUtils.logi(TAG, "onAdShowed")

                // The whole risk block is an expression whose string result is logged once below;
                // the elvis branch supplies the message for a null adWorker.
                val log = adWorker?.let {
                    val riskAvailable = SceneAdSdkExt.isRiskEnabled()
                    if (riskAvailable) {
                        val adInfo = adWorker?.adInfo
                        // Only reward-video sources are tracked; any other source type yields the
                        // skip message and leaves the counter and the sensor untouched.
                        if (adInfo != null && adInfo.adSourceType == AdSourceType.REWARD_VIDEO) {
                            // 注册陀螺仪监听
                            val listener = mGyroscopeListener
                            val contextRef: WeakReference<Context>? = listener.contextRef
                            // Registration needs a Context still held by the weak reference; if it
                            // is gone, the sensor is skipped but the show is still reported and
                            // counted.
                            if (contextRef?.get() != null) {
                                // The SensorManager is fetched on first need and kept on the
                                // listener, so onAdClosed can later find it and unregister.
                                if (listener.sensorManager == null) {
                                    listener.sensorManager =
                                        listener.contextRef.get()!!.getSystemService("sensor") as SensorManager
                                }
                                // 4 为陀螺仪传感器，3 为普通采样频率
                                listener.sensorManager!!.registerListener(
                                    listener,
                                    listener.sensorManager!!.getDefaultSensor(4),
                                    3
                                )
                            }
                            // The show is reported before the counter is raised, and the tracker
                            // is built from the nullable context.
                            val eventTracker = RewardShowTracker(context)
                            eventTracker.report(false)
                            val store = PrefsStore(context, SP_NAME)
                            // The key comes from SceneAdSdkExt.getDateTimeKey(), and
                            // canShowRewardVideo and reportRiskControl read the same key. Example:
                            // a stored 2 is written back as 3, and the log shows 3.
                            val times = store.getInt(
                                SceneAdSdkExt.getDateTimeKey()
                            )
                            store.putInt(
                                SceneAdSdkExt.getDateTimeKey(),
                                times + 1
                            )
                            "激励视频展示完毕，激励视频播放次数加一，当前激励视频次数为：${times + 1}"
                        } else "非激励视频，不监听陀螺仪"

                    } else "onAdShowed risk disabled"
                } ?: "onAdShowed AdWorker is null"

                LogUtils.logi(TAG, log)
                // Forwarded after the risk work, so by the time the wrapped listener runs the
                // count has already been raised.
                adListener?.onAdShowed()
            }

            override fun onAdClicked() {
                LogUtils.logi(TAG, "onAdClicked")
                adListener?.onAdClicked()
            }

            override fun onAdFailed(str: String?) {
                LogUtils.logi(TAG, "onAdFailed msg = $str")
                adListener?.onAdFailed(str)
            }

            override fun onAdClosed() {
                LogUtils.logi(TAG, "onAdClosed")
                // Mirrors onAdShowed: the sensor teardown and report happen only with a worker
                // present, risk enabled and a reward-video source.
                if (adWorker != null) {
                    val riskAvailable = SceneAdSdkExt.isRiskEnabled()
                    if (riskAvailable) {
                        val adInfo = adWorker?.adInfo
                        if (adInfo != null && adInfo.adSourceType == AdSourceType.REWARD_VIDEO) {
                            // 注销陀螺仪监听
                            val listener = mGyroscopeListener
                            val sensorManager = listener.sensorManager
                            // A null sensorManager means nothing was registered at show time, and
                            // resetting it to null afterwards makes a second close skip the
                            // unregister.
                            if (sensorManager != null) {
                                sensorManager.unregisterListener(listener)
                                listener.sensorManager = null
                            }
                            // The flag defaults to false, so a video with no reported angle change
                            // is sent as unchanged.
                            val isGyroscopeAngleChanged =
                                prefsStore.getBoolean("ext_gyroscope_changed", false)
                            LogUtils.logi(
                                TAG,
                                "上报当前陀螺仪是否变化到服务器 isGyroscopeAngleXChanged = $isGyroscopeAngleChanged"
                            )
                            val eventTracker = RewardEventTracker(context)
                            // Of these positional arguments, only the fourth carries a measured
                            // value, the gyroscope flag; the rest are fixed literals.
                            eventTracker.report(
                                false,
                                null,
                                false,
                                isGyroscopeAngleChanged,
                                false,
                                true,
                                null,
                                null
                            )
                        }
                    } else {
                        LogUtils.logi(TAG, "onAdClosed risk disabled")
                    }
                } else {
                    LogUtils.logi(TAG, "onAdClosed AdWorker is null")
                }
                // Forwarded whichever branch above ran, including when risk is off or the worker
                // is null.
                adListener?.onAdClosed()
            }

            override fun onAdLoaded() {
                LogUtils.logi(TAG, "onAdLoaded")
                // Clearing on every load starts a new measurement, so movement from an earlier ad
                // is not carried into the next close report.
                prefsStore.putBoolean(
                    "ext_gyroscope_changed",
                    false
                )
                adListener?.onAdLoaded()
            }

            override fun onAdShowFailed(info: ErrorInfo?) {
                // ErrorInfo may be null, in which case a literal message is logged instead of
                // calling getMessage.
                val msg = if (info != null) "onAdShowFailed msg = ${info.getMessage()}" else "onAdShowFailed msg = null"
                LogUtils.logi(TAG, msg)
                adListener?.onAdShowFailed(info)
            }

            // Both onAdShowFailed overloads are forwarded separately, so adListener receives the
            // same variant that AdWorker invoked.
            override fun onAdShowFailed() {
                LogUtils.logi(TAG, "onAdShowFailed")
                adListener?.onAdShowFailed()
            }

            override fun onRewardFinish() {
                LogUtils.logi(TAG, "onRewardFinish")
                adListener?.onRewardFinish()
            }

            override fun onStimulateSuccess() {
                LogUtils.logi(TAG, "onStimulateSuccess")
                adListener?.onStimulateSuccess()
            }

            override fun onVideoFinish() {
                LogUtils.logi(TAG, "onVideoFinish")
                adListener?.onVideoFinish()

            }

            override fun onSkippedVideo() {
                LogUtils.logi(TAG, "onSkippedVideo")
                adListener?.onSkippedVideo()
            }
        })
    }

    /**
     * Loads at once when risk is off. With risk on, a reward-video position that
     * canShowRewardVideo rejects gets a failure and a risk report instead of a request. When
     * adWorker or context is null, nothing happens and no callback fires. Example: with a limit of
     * 5 and a stored count of 5, a reward position fails, while a non-reward position loads
     * regardless of the count.
     */
    fun load() {
        val ctx = context
        adWorker?.let {
            if (ctx != null) { // 风控开关开启，才做频次控制
                SceneAdSdkExt.isRiskEnabled().let {
                    if (!it) adWorker!!.load()
                    else {
                        val canShowRewardVideo: Boolean = canShowRewardVideo()
                        LogUtils.logi(
                            TAG,
                            "是否激励视频广告位ID = " + SceneAdSdkExt.isRewardVideoAdPosition(adPosition)
                        )
                        LogUtils.logi(
                            TAG,
                            "是否可以展示激励视频广告 = $canShowRewardVideo"
                        )
                        LogUtils.logi(TAG, "当前请求广告位ID = $adPosition")
                        // 如果是激励视频，且不能展示，则返回失败，提示【因风控等级限制，今日激励视频请求超过限制次数，无法加载】
                        if (SceneAdSdkExt.isRewardVideoAdPosition(adPosition)
                            && !canShowRewardVideo
                        ) {
                            // The failure callback and reportRiskControl both run only when a
                            // listener is set.
                            adListener?.let { listener ->
                                listener.onAdFailed("因风控等级限制，今日激励视频请求超过限制次数，无法加载")
                                reportRiskControl()
                            }
                        } else {
                            adWorker!!.load()
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查激励视频广告是否可以展示
     * @return true:可以展示，false:不可以展示
     */
    fun canShowRewardVideo(): Boolean {
        // Checks in a fixed order: the black flag wins over white, white skips the limit, a limit
        // of zero or less means no limit, and otherwise the count must be strictly below the
        // limit. Example: with a limit of 3, a count of 2 is allowed and 3 is refused; with both
        // flags set the result is refused.
        val store = PrefsStore(context, SP_NAME)
        val rewardVideoLimitCount = store.getInt("ext_reward_video_limit_count")
        val currentRewardVideoCount = store.getInt(
            SceneAdSdkExt.getDateTimeKey()
        )
        val isBlack = store.getFlag("ext_black")
        val isWhite = store.getFlag("ext_white")
        return if (isBlack) {
            LogUtils.logi(TAG, "黑名单")
            false
        } else if (isWhite) {
            LogUtils.logi(TAG, "白名单")
            true
        } else {
            if (rewardVideoLimitCount <= 0) {
                LogUtils.logi(TAG, "服务器返回激励视频限制次数<=0")
                true
            } else {
                if (currentRewardVideoCount < rewardVideoLimitCount) {
                    LogUtils.logi(TAG, "当前激励视频次数小于限制次数")
                    true
                } else {
                    LogUtils.logi(TAG, "当前激励视频次数大于限制次数")
                    false
                }
            }
        }
    }

    fun setAdListener(adListener: IAdListenerExt?) {
        this.adListener = adListener
    }

    fun getADListener(): IAdListenerExt? {
        return adListener
    }

    /**
     * Passes -1 as priceInfo to the two-argument overload.
     */
    fun show(act: Activity?) {
        show(act, -1)
    }

    /**
     * priceInfo goes to showWithIndex unchanged; no risk check runs on the show path.
     */
    fun show(act: Activity?, priceInfo: Int) {
        if (adWorker != null) {
            adWorker!!.showWithIndex(act, priceInfo)
        }
    }

    fun isReady(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isReady
        } else false
    }

    fun isSupportNativeRender(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isNativeRenderSupported
        } else false
    }

    fun isDestroy(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isDestroyed
        } else false
    }

    /**
     * Only calls destroyAsync; the adWorker reference is kept, so later calls still reach the same
     * worker.
     */
    fun destroy() {
        if (adWorker != null) {
            adWorker!!.destroyAsync()
        }
    }

    /**
     * Reads from currentLoader, the same loader that succeedLoader returns; null when either
     * adWorker or its currentLoader is null.
     */
    val adInfo: AdData2?
        get() = if (adWorker != null && adWorker!!.currentLoader != null) {
            adWorker!!.currentLoader!!.adInfo
        } else null

    fun appendDebugMessage(str: String?): String? {
        return if (adWorker != null) {
            adWorker!!.appendDebugLog(str)
        } else null
    }

    fun setLoadVAdPosIdHostRequest() {
        if (adWorker != null) {
            adWorker!!.markMGetFlag()
        }
    }

    fun isLoadVAdPosIdHostRequest(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isMGetFlagSet
        } else false
    }

    fun isPushCacheMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isPreloadFlagSet
        } else false
    }

    fun isFillHighEcpmPoolMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isHighEcpmPool
        } else false
    }

    val loadMode: String?
        get() = if (adWorker != null) {
            adWorker!!.flagsBinary
        } else null

    /**
     * Falls back to 0.0 rather than null when there is no worker.
     */
    val lowestEcmp: Double?
        get() = if (adWorker != null) {
            adWorker!!.cachePrice
        } else 0.0

    val highEcpmPoolCacheKey: String?
        get() = if (adWorker != null) {
            adWorker!!.positionTypeKey
        } else null

    fun isFillHighEcpmMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isCachePool
        } else false
    }

    val cacheKey: String?
        get() = if (adWorker != null) {
            adWorker!!.cachePoolKey
        } else null

    val position: String?
        get() = if (adWorker != null) {
            adWorker!!.physicalPosId
        } else null

    fun isFillVAdPosIdCacheMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isOverflowPool
        } else false
    }

    val vAdPosId: String?
        get() = if (adWorker != null) {
            adWorker!!.virtualPosId
        } else null

    val normalCacheKey: String?
        get() = if (adWorker != null) {
            adWorker!!.effectivePosId
        } else null

    fun isCacheMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isLoaderAssigned
        } else false
    }

    fun isNormalMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isLoadFlagSet
        } else false
    }

    fun isVAdPosIdRequestMode(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isSharedLoaderFlagSet
        } else false
    }

    val debugMessage: String?
        get() = if (adWorker != null) {
            adWorker!!.debugLog
        } else null

    fun trackMGet() {
        if (adWorker != null) adWorker!!.trackMGet()
    }

    fun trackMPrepare() {
        if (adWorker != null) adWorker!!.trackMPrepare()
    }

    fun addAdLoadedSuccessCount(label: String?) {
        if (adWorker != null) {
            adWorker!!.incrementFillCount(label)
        }
    }

    val adLoaderStratifyGroupCount: Int
        get() = if (adWorker != null) {
            adWorker!!.chainLength
        } else 0

    /**
     * Returns isAllLoaded, and true when there is no worker.
     */
    fun allAdLoaderLoadError(): Boolean {
        return if (adWorker != null) {
            adWorker!!.isAllLoaded
        } else true
    }

    val adPositionType: Int
        get() = if (adWorker != null) {
            adWorker!!.positionType
        } else 0

    fun updateAdPath(adPath: SceneAdPath?) {
        if (adWorker != null) adWorker!!.updateAdPath(adPath)
    }

    val params: AdWorkerParams?
        get() {
            return if (adWorker != null) adWorker!!.params else null
        }

    val adSource: AdSource?
        get() {
            return if (adWorker != null) {
                adWorker!!.adSource
            } else null
        }

    /**
     * Hands an externally supplied AdLoader to loadWithLoader; this path runs no risk check.
     */
    fun loadVAdPosIdRequest(adLoader: AdLoader?) {
        if (adWorker != null) {
            adWorker!!.loadWithLoader(adLoader)
        }
    }

    /**
     * Calls loadPreload directly, without the risk gate that loadPushCacheSafe applies.
     */
    fun loadPushCache() {
        if (adWorker != null) adWorker!!.loadPreload()
    }

    fun loadFillHighEcpmPool(
        highEcpmItem: HighEcpmPositionConfigBean.HighEcpmPositionConfigItem?,
        highEcpmMinInterval: Long,
        highEcpmDuration: Long
    ) {
        if (adWorker != null) {
            adWorker!!.loadHighEcpm(highEcpmItem, highEcpmMinInterval, highEcpmDuration)
        }
    }

    fun loadFillVADPosIdCache() {
        if (adWorker != null) {
            adWorker!!.loadWithFill()
        }
    }

    fun addUnitRequestNum(label: String?) {
        if (adWorker != null)
            adWorker!!.incrementRequestNum(label)
    }

    /**
     * Returns 0 when there is no worker.
     */
    fun getUnitRequestNum(label: String?): Int {
        return if (adWorker != null)
            adWorker!!.getUnitRequestNum(label)
        else 0
    }

    fun uploadAdUnitRequestEvent(label: String?) {
        if (adWorker != null)
            adWorker!!.reportUnit(label)
    }

    fun getUnitRequestType(label: String?): String? {
        return if (adWorker != null)
            adWorker!!.getUnitRequestType(label)
        else
            null
    }

    val succeedLoader: AdLoader?
        get() {
            return if (adWorker != null)
                adWorker!!.currentLoader
            else
                null
        }

    /**
     * Uses the same gate as load(), but the allowed path calls adWorker.loadPushCacheSafe. The
     * position check is computed once and reused for both the log and the decision.
     */
    fun loadPushCacheSafe() {
        val ctx = context
        adWorker?.let {
            if (ctx != null) {
                SceneAdSdkExt.isRiskEnabled().let {
                    if (!it) adWorker!!.loadPushCacheSafe()
                    else {
                        val canShowRewardVideo: Boolean = canShowRewardVideo()
                        val isRewardVideoPosition =
                            SceneAdSdkExt.isRewardVideoAdPosition(adPosition)
                        LogUtils.logi(
                            TAG,
                            "是否激励视频广告位ID = $isRewardVideoPosition"
                        )
                        LogUtils.logi(
                            TAG,
                            "是否可以展示激励视频广告 = $canShowRewardVideo"
                        )
                        LogUtils.logi(TAG, "当前请求广告位ID = $adPosition")
                        // 如果是激励视频，且不能展示，则返回失败，提示【因风控等级限制，今日激励视频请求超过限制次数，无法加载】
                        if (isRewardVideoPosition
                            && !canShowRewardVideo
                        ) {
                            adListener?.let { listener ->
                                listener.onAdFailed("因风控等级限制，今日激励视频请求超过限制次数，无法加载")
                                reportRiskControl()
                            }
                        } else {
                            adWorker!!.loadPushCacheSafe()
                        }
                    }
                }
            }
        }
    }

    fun close() {
        if (adWorker != null) {
            adWorker!!.closeAd()
        }
    }

    /**
     * Any reported offset sets the flag to true, and it stays true until the next onAdLoaded
     * clears it, so a single movement during playback marks the whole video.
     */
    override fun onAngleXChanged(
        angleXOffset: Int,
        angleYOffset: Int,
        angleZOffset: Int
    ) {
        LogUtils.logi(
            TAG,
            String.format(
                "陀螺仪发生变化 angleXOffset：%d, angleYOffset:%d, angleZOffset:%d",
                angleXOffset,
                angleYOffset,
                angleZOffset
            )
        )
        prefsStore.putBoolean(
            "ext_gyroscope_changed",
            true
        )

    }

    /**
     * 上报因风控等级限制而无法加载激励视频的埋点，附带当前风控信息与激励视频次数
     */
    fun reportRiskControl() {
        // Parses the string from getUserRiskInfo, using empty strings, 0 or false for missing
        // fields. It then adds the stored count under the date key and tracks everything as
        // risk_control_ad. A JSONException while parsing or building is printed, and no event is
        // tracked.
        try {
            val store = PrefsStore(context, SP_NAME)
            val userRiskPar = SceneAdSdkExt.getUserRiskInfo(context)
            val jsonObject = JSONObject(userRiskPar)
            val strategyId = jsonObject.optString("strategyId", "")
            val riskLevel = jsonObject.optString("riskLevel", "")
            val totalScore = jsonObject.optInt("totalScore", 0)
            val isBlack = jsonObject.optBoolean("isBlack", false)
            val isWhite = jsonObject.optBoolean("isWhite", false)
            // The reported limit is read from the risk JSON, not from the
            // ext_reward_video_limit_count entry that canShowRewardVideo compares against.
            val rewardVideoLimitCount = jsonObject.optInt("rewardVideoLimitCount", 0)
            val currentRewardVideoCount = store.getInt(
                SceneAdSdkExt.getDateTimeKey()
            )
            val jsonObj = JSONObject()
            jsonObj.put("control_tactics_id", strategyId)
            jsonObj.put("control_level", riskLevel)
            jsonObj.put("control_score", totalScore)
            jsonObj.put("blacklist", isBlack)
            jsonObj.put("whitelist", isWhite)
            jsonObj.put("reward_video_limit_count", rewardVideoLimitCount)
            jsonObj.put(
                "current_reward_video_count",
                currentRewardVideoCount
            )
            SceneAdSdk.trackEvent("risk_control_ad", jsonObj)
            LogUtils.logi(
                TAG,
                "风控等级限制无法展示广告，上报埋点：$jsonObj"
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "SceneAdExt"
        /**
         * Store name shared by prefsStore and every PrefsStore opened in the methods, so they all
         * read and write the same keys.
         */
        private const val SP_NAME = "SceneAdExt_SP"
    }
}
