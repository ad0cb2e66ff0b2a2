/*
 * Builds the "信息修改" debug model: six editable items that override the device id, channel,
 * inner-purchase user id and app version code, or that compute a distinct-id prefix. Each item
 * supplies its current value from the SDK and an onChangeValue handler that checks the input. The
 * device-id items save through DeviceIdStore, the channel and version-code items through
 * SceneConfigStore, and the user-id item through the inner-buy service. Handlers return true after
 * acting and false when they reject input. The device-id toasts ask for an app restart before the
 * new id takes effect.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemEditFac;

public class InformationEdit {

    public static DebugModel buildEditModel(Activity activity) {
        // Both device-id items start from this value, read once when the model is built, so they
        // show the id as it was at menu creation.
        String currentDeviceId = Machine.getAndroidId(SceneAdSdk.getApplication());
        DebugModelItem deviceIdItem = DebugModelItemEditFac.createJumpItem(new DebugModelItemEditFac.DebugModelItemEdit.JumpTestISettingEdit(currentDeviceId, "编辑设备号", "编辑设备号", "编辑设备号\n" +
                "(改成0变回原来的设备号)") {
            @Override
            public boolean onChangeValue(Context context, String newValue) {
                // "0" is not stored literally; it is replaced with the real id from
                // getDeviceAndroidId before saving.
                if ("0".equals(newValue)) {
                    newValue = Machine.getDeviceAndroidId(context);
                }
                DeviceIdStore.save(newValue);
                ToastUtils.showShort("请杀死app重开");
                return true;
            }
        });
        // Same as the item above, except that saving with an empty field generates an id: "random"
        // followed by the current millisecond timestamp.
        DebugModelItem deviceIdRandom = DebugModelItemEditFac.createJumpItem(new DebugModelItemEditFac.DebugModelItemEdit.JumpTestISettingEdit(currentDeviceId, "编辑设备号", "直接点保存", "生成随机设备号\n" +
                "(改成0变回原来的设备号)") {
            @Override
            public boolean onChangeValue(Context context, String newValue) {
                if ("0".equals(newValue)) {
                    newValue = Machine.getDeviceAndroidId(context);
                } else if (TextUtils.isEmpty(newValue)) {
                    newValue = "random" + System.currentTimeMillis();
                }
                DeviceIdStore.save(newValue);
                ToastUtils.showShort("请杀死app重开");
                return true;
            }
        });
        DebugModelItem channelItem = new DebugModelItemEditFac().createItem(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "当前ApkChannel\n(改成0变回原来的渠道号)";
            }

            @Override
            public String defaultValue() {
                String channel = SceneAdSdk.getDefaultChannel();
                return channel;
            }

            @Override
            public String rightButtonShow() {
                return "修改渠道号";
            }

            @Override
            public String editDialogTitleShow() {
                return "修改渠道号";
            }

            @Override
            public boolean onChangeValue(Context context, String newValue) {
                try {
                    // The parse result is discarded; it only validates the input. Non-numeric,
                    // empty or null input, or anything outside int range such as "3000000000",
                    // throws and ends at return false. Signed forms like "-5" pass.
                    Integer.parseInt(newValue);
                    if (!TextUtils.isEmpty(newValue)) {
                        // "0" is written as an empty string rather than as "0".
                        if ("0".equals(newValue)) {
                            newValue = "";
                        }
                        // SceneConfigStore appends the product id to this key, so the override is
                        // kept per product.
                        SceneConfigStore.getInstance().writeCommonValue(SceneConfigStore.TempKeys.CHANNEL_KEY, newValue);
                        ToastUtils.showShort("修改渠道号成功");
                        return true;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        DebugModelItem distinctId = new DebugModelItemEditFac().createItem(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "神策DistinctId前缀\n(可输入其他产品id验证)";
            }

            @Override
            public String defaultValue() {
                // Shows the hash of the current product id. Typing another product id in the
                // dialog shows that product's hash for comparison.
                String channel = SceneAdSdk.hashString(SceneAdSdk.getPrdid());
                return channel;
            }

            @Override
            public String rightButtonShow() {
                return "输入产品id";
            }

            @Override
            public String editDialogTitleShow() {
                return "输入产品id";
            }

            @Override
            public boolean onChangeValue(Context context, String newValue) {
                try {
                    // Only computes, toasts and logs the hash; nothing is saved.
                    String distinctId = SceneAdSdk.hashString(newValue);
                    ToastUtils.showShort("神策distinctId前缀：" + distinctId);
                    LogUtils.logi(null, "产品" + newValue + "的神策distinctId前缀是" + distinctId);
                    return true;
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("请输入数字");
                }
                return false;
            }
        });
        DebugModelItem userIdItem = new DebugModelItemEditFac().createItem(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "内购id";
            }

            @Override
            public String defaultValue() {
                // Falls back to the device android id when the inner-buy service has no user id
                // (null or empty).
                String userId = SceneAdSdk.getInnerBuyService().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    userId = Machine.getDeviceAndroidId(SceneAdSdk.getApplication());
                }
                return userId;
            }

            @Override
            public String rightButtonShow() {
                return "输入自定义id";
            }

            @Override
            public String editDialogTitleShow() {
                return "输入自定义id";
            }

            @Override
            public boolean onChangeValue(Context context, String newValue) {
                // Any non-empty string is accepted as-is; only empty input is rejected, with a
                // toast.
                if (!TextUtils.isEmpty(newValue)) {
                    SceneAdSdk.getInnerBuyService().setUserId(newValue);
                    return true;
                }
                ToastUtils.showShort("不能为空");
                return false;
            }
        });

        DebugModelItem appVersionCodeItem = new DebugModelItemEditFac().createItem(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "当前app版本号，整数\n(改成0变回原来的版本号)";
            }

            @Override
            public String defaultValue() {
                // Concatenating with "" turns the numeric version code into the text the edit
                // field shows.
                String channel = ServiceRegistry.getService(IModuleSceneAdService.class).getAppVersionCode() + "";
                return channel;
            }

            @Override
            public String rightButtonShow() {
                return "修改app版本号";
            }

            @Override
            public String editDialogTitleShow() {
                return "修改app版本号";
            }

            @Override
            public boolean onChangeValue(Context context, String newValue) {
                try {
                    // Same numeric check as the channel item, but here "0" is written unchanged
                    // rather than converted to an empty string.
                    Integer.parseInt(newValue);
                    if (!TextUtils.isEmpty(newValue)) {
                        SceneConfigStore.getInstance().writeCommonValue(SceneConfigStore.TempKeys.APP_VERSION_CODE_KEY, newValue);
                        ToastUtils.showShort("修改app版本号成功");
                        return true;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Items appear in the model in this append order, with the two device-id items first.
        DebugModel debugInformation = DebugModel.newDebugModel(activity, "信息修改")
                .appendItem(deviceIdItem)
                .appendItem(deviceIdRandom)
                .appendItem(channelItem)
                .appendItem(distinctId)
                .appendItem(userIdItem)
                .appendItem(appVersionCodeItem);

        return debugInformation;
    }
}
