/*
 * Builds a debug page for trying ad placements by id. The user types a placement id into one of
 * three edit rows (splash, feed or rewarded video), and a copy row shows the debug log of the
 * latest rewarded-video request. Splash and feed tests are handed to their own test activities.
 * The rewarded test runs here and keeps its AdWorker in a field that the copy row's defaultValue
 * reads. All items are created once in the constructor, and show3 puts them on a page.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.debugtools.DebugTools;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemCopyFac;
import com.xm.ark.debugtools.model.subitem.DebugModelItemEditFac;

class AdShowDebug {

    /**
     * Edit rows created in the constructor; each onChangeValue receives the typed placement id.
     */
    private DebugModelItem splashItem;

    private DebugModelItem rewardItem;

    private DebugModelItem feedItem;

    /**
     * Copy row whose text is adWorker's debug log. The rewarded-video callbacks trigger its update
     * listener so the shown log refreshes.
     */
    private final DebugModelItemCopyFac.DebugModelItemCopy copyItem;

    /**
     * Latest rewarded-video worker. Each submitted id replaces it, so the log row follows the most
     * recent request.
     */
    private AdWorker adWorker;


    /**
     * Used as the Toast context and to launch the feed test activity.
     */
    private Activity activity;

    AdShowDebug(Activity acitivty) {
        this.activity = acitivty;
        this.splashItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEditAdapter() {
            @Override
            public boolean onChangeValue(Context context, String value) {
                // An exception from starting the activity is printed and turned into a false
                // return; a normal start returns true.
                try {
                    SplashTestActivity.start(context, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public String defaultValue() {
                return "输入开屏广告位";
            }

            @Override
            public String showTitle() {
                return "开屏广告测试";
            }
        });

        this.rewardItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEditAdapter() {
            @Override
            public boolean onChangeValue(Context context, String value) {
                try {
                    // The worker is assigned before load() so the callbacks below, which read
                    // adWorker, find it set.
                    adWorker = new AdWorker(Utils.getApp(), new SceneAdRequest(value), null, new EmptyAdListener() {
                        @Override
                        public void onAdFailed(String reason) {
                            super.onAdFailed(reason);
                            Toast.makeText(activity, "请求失败:" + reason, Toast.LENGTH_SHORT).show();
                            // Refreshing the copy row after a failure makes it show the debug log
                            // of the failed request.
                            copyItem.getUpdateListener().update();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The ad is shown on whichever activity is on top when loading
                            // finishes, not on the activity passed to the constructor.
                            adWorker.showWithActivity(ActivityUtils.getTopActivity());
                            copyItem.getUpdateListener().update();
                        }

                        @Override
                        public void onAdShowFailed() {
                            super.onAdShowFailed();
                            Toast.makeText(activity, "onAdShowFailed", Toast.LENGTH_SHORT).show();
                        }
                    });
                    adWorker.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public String defaultValue() {
                return "输入激励视频广告位";
            }

            @Override
            public String showTitle() {
                return "激励视频广告测试";
            }
        });

        this.feedItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEditAdapter() {
            @Override
            public boolean onChangeValue(Context context, String value) {
                try {
                    // Unlike the splash row, the feed test is started from the stored activity
                    // rather than from the context passed in.
                    FeedTestDialogActivity.start(activity, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            public String defaultValue() {
                return "输入信息流广告位";
            }

            @Override
            public String showTitle() {
                return "信息流广告测试";
            }
        });

        this.copyItem = (DebugModelItemCopyFac.DebugModelItemCopy) new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                // Before any rewarded request no worker exists, and the row falls back to the
                // empty string.
                if (adWorker != null) {
                    return adWorker.getDebugLog();
                }
                return "";
            }

            @Override
            public String showTitle() {
                return "单次请求日志";
            }
        });

    }

    public void show3() {
        // Appends the items in the order splash, feed, rewarded, log; the same item instances are
        // reused on every call.
        DebugTools.with(Utils.getApp()).addDebugModel(
                DebugModel.newDebugModel(Utils.getApp(), "各种广告类型展示")
                        .appendItem(splashItem)
                        .appendItem(feedItem)
                        .appendItem(rewardItem)
                        .appendItem(copyItem))
                .show();

    }

}
