/*
 * Fans each ad event out to an optional primary listener first and then to every entry of a list,
 * in list order. Null for the primary, the list or any entry is skipped silently. Events that
 * exist only on IAdListener2 reach only listeners that implement it. Show failure is unified so
 * both overloads reach every listener in both forms.
 */
package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

import java.util.List;

/**
 * 广告事件监听管理类
 */

public class MultiAdListener implements IAdListener2 {
    // 广告事件监听类(接口)
    private IAdListener listener;
    /**
     * The caller's list is stored as given, not copied, so later changes to it affect which
     * listeners are notified.
     */
    private final List<IAdListener> listeners;


    /**
     * Same as passing a null primary listener; setListener can add one afterwards.
     */
    public MultiAdListener(List<IAdListener> listeners) {
        this(null, listeners);
    }

    public MultiAdListener(IAdListener listener, List<IAdListener> listeners) {
        this.listener = listener;
        this.listeners = listeners;
    }

    /**
     * Replaces the primary listener; the list is left as it is.
     */
    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    /**
     * 广告点击事件
     */
    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        if (listeners != null) {
            // Inside this loop and the ones below, listener is the list entry, which shadows the
            // field.
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }
    }

    /**
     * 广告关闭事件
     */
    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        }
    }

    @Override
    public void onAdExtraReward(ExtraRewardInfo extraReward) {
        // Extra-reward events skip plain IAdListener entries entirely, because that interface has
        // no matching method.
        if (listener != null && listener instanceof IAdListener2) {
            ((IAdListener2) listener).onAdExtraReward(extraReward);
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null && listener instanceof IAdListener2) {
                    ((IAdListener2) listener).onAdExtraReward(extraReward);
                }
            }
        }
    }

    /**
     * 广告加载失败
     */
    @Override
    public void onAdFailed(String errorMsg) {
        if (listener != null) {
            listener.onAdFailed(errorMsg);
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdFailed(errorMsg);
                }
            }
        }
    }

    /**
     * 广告加载成功
     */
    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }
    }

    /**
     * 广告展示失败
     */
    @Override
    public void onAdShowFailed() {
        // The no-argument form is converted into the ErrorInfo form with code -500 and an empty
        // message, so every listener is notified through a single path.
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(-500);
        errorInfo.setMessage("");
        onAdShowFailed(errorInfo);
    }

    /**
     * 广告展示失败
     */
    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
        // Each IAdListener2 gets the detailed callback first and then the plain onAdShowFailed();
        // plain listeners get only the latter. So either overload produces both calls on an
        // IAdListener2.
        if (listener != null) {
            //优先进行高级API回调
            if (listener instanceof IAdListener2) {
                ((IAdListener2) listener).onAdShowFailed(errorInfo);
            }
            listener.onAdShowFailed();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    if (listener instanceof IAdListener2) {
                        ((IAdListener2) listener).onAdShowFailed(errorInfo);
                    }
                    listener.onAdShowFailed();
                }
            }
        }
    }

    /**
     * 广告展示成功
     */
    @Override
    public void onAdShowed() {
        if (listener != null) {
            listener.onAdShowed();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }
        }
    }

    /**
     * 发放激励
     */
    @Override
    public void onRewardFinish() {
        if (listener != null) {
            listener.onRewardFinish();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onRewardFinish();
                }
            }
        }
    }

    /**
     * 跳过视频(激励广告)
     */
    @Override
    public void onSkippedVideo() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onSkippedVideo();
                }
            }
        }
    }

    @Override
    public void onStimulateFail(ErrorInfo errorInfo) {
        // Like extra reward, stimulate failure only reaches IAdListener2 implementations.
        if (listener != null && listener instanceof IAdListener2) {
            ((IAdListener2) listener).onStimulateFail(errorInfo);
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null && listener instanceof IAdListener2) {
                    ((IAdListener2) listener).onStimulateFail(errorInfo);
                }
            }
        }
    }

    /**
     * 奖励验证成功
     */
    @Override
    public void onStimulateSuccess() {
        if (listener != null) {
            listener.onStimulateSuccess();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onStimulateSuccess();
                }
            }
        }
    }

    @Override
    public void onVideoFinish() {
        if (listener != null) {
            listener.onVideoFinish();
        }
        if (listeners != null) {
            for (IAdListener listener : listeners) {
                if (listener != null) {
                    listener.onVideoFinish();
                }
            }
        }
    }
}
