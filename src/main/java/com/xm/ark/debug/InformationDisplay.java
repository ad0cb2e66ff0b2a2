/*
 * Builds the 信息展示 debug page: a list of copyable rows showing device identifiers, login info, the
 * signed request header, install attribution, and environment flags such as VPN, developer mode,
 * USB debugging and location. Most rows take their text once, when buildInformationModel runs. The
 * user-info row asks the user service each time its text is requested. The three attribution rows
 * read fields of the activation bean fetched at build time. Rows are appended in a fixed order
 * that differs from the order they are created in.
 */
package com.xm.ark.debug;

import android.app.Activity;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemCopyFac;
import com.xm.ark.deviceActivate.DeviceActivateBean;
import com.xm.ark.deviceActivate.PrejudgeManager;

import unnamed.VpnChecker;

class InformationDisplay {

    /**
     * Wraps a fixed string and title in a copy row. The content is whatever was passed in and is
     * not recomputed later.
     */
    private static DebugModelItem createCopyItem(final String content, final String title) {
        return new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                return content;
            }

            @Override
            public String showTitle() {
                return title;
            }
        });
    }

    static DebugModel buildInformationModel(Activity activity) {

        DebugModelItem channelItem = createCopyItem(
                SceneAdSdk.getDefaultChannel(),
                "当前包渠道号"
        );
        // The title marks the id as changed when getAndroidId differs from getDeviceAndroidId; the
        // id is fetched a second time for this comparison.
        DebugModelItem androidIdItem = createCopyItem(
                Machine.getAndroidId(SceneAdSdk.getApplication()),
                Machine.getAndroidId(SceneAdSdk.getApplication()).equals(Machine.getDeviceAndroidId(SceneAdSdk.getApplication())) ? "当前设备ID" : "当前设备ID(被修改过了)"
        );
        DebugModelItem userInfoItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                // A null login result shows 未登录; otherwise the row shows the IP and the city on
                // two lines.
                WxUserLoginResult info = ServiceRegistry.getService(IUserService.class).getWxUserInfo();
                if (info == null) {
                    return "未登录";
                }
                return info.getCurrentIp() + "\n" + info.getCurrentCity();
            }

            @Override
            public String showTitle() {
                return "用户属性";
            }
        });
        DebugModelItem oaidItem = createCopyItem(SceneAdSdk.getMdidInfo().getOaid(), "设备Oaid");
        DebugModelItem cdIdItem = createCopyItem(SceneAdSdk.getMdidInfo().getCdid(), "数盟id");
        DebugModelItem udIdItem = createCopyItem("", "数美id");
        // The header is built once, from the activity passed in.
        DebugModelItem headItem = createCopyItem(SceneAdSdk.buildSignedRequest(activity), "请求头");
        // The bean is fetched once here. If it is null now, the attribution rows keep showing
        // 还未调用激活接口 even after activation completes later.
        DeviceActivateBean deviceActivateBean = PrejudgeManager.getInstance().getDeviceActivateBean();

        DebugModelItem natureItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                // isNatureChannel is shown as the text true or false.
                return deviceActivateBean == null ? "还未调用激活接口" : String.valueOf(deviceActivateBean.isNatureChannel);
            }

            @Override
            public String showTitle() {
                return "归因是否自然量";
            }
        });


        DebugModelItem activityChannelItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                return deviceActivateBean == null ? "还未调用激活接口" : deviceActivateBean.activityChannel;
            }

            @Override
            public String showTitle() {
                return "归因activity渠道";
            }
        });

        DebugModelItem winningIdeaItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                return deviceActivateBean == null ? "还未调用激活接口" : deviceActivateBean.winningIdea;
            }

            @Override
            public String showTitle() {
                return "归因获客创意";
            }
        });

        DebugModelItem mustangSerialNumItem =
                createCopyItem(String.valueOf(SceneAdSdk.getMustangUserNum()), "Mustang用户编号");
        // The row shows the result of SceneAdSdk.hashString applied to the prdid, not the raw
        // value.
        DebugModelItem prdidItem = createCopyItem(SceneAdSdk.hashString(SceneAdSdk.getPrdid()), "神策DistinctId前缀");

        // Boolean checks are shown as 是 or 否.
        DebugModelItem vpnItem = createCopyItem(VpnChecker.isVpnUsed() ? "是" : "否", "是否VPN");
        DebugModelItem openDevelopmentSettingsItem = createCopyItem(Machine.isOpenDevelopmentSettings(SceneAdSdk.getApplication()) ? "是" : "否", "是否开启开发者模式");
        DebugModelItem openUsbDebugItem = createCopyItem(Machine.isOpenUsbDebug(SceneAdSdk.getApplication()) ? "是" : "否", "是否开启usb调试");
        double[] location = Machine.getLocation(SceneAdSdk.getApplication());
        // When a location is available, the row shows the first two array elements joined by a
        // comma; a null result shows 未知.
        DebugModelItem locationItem = createCopyItem(location != null ? location[0] + "," + location[1] : "未知", "经纬度");
        // The channel row is appended after the id rows even though it is created first.
        return DebugModel.newDebugModel(activity, "信息展示")
                .appendItem(androidIdItem)
                .appendItem(userInfoItem)
                .appendItem(oaidItem)
                .appendItem(cdIdItem)
                .appendItem(udIdItem)
                .appendItem(channelItem)
                .appendItem(headItem)
                .appendItem(natureItem)
                .appendItem(activityChannelItem)
                .appendItem(winningIdeaItem)
                .appendItem(mustangSerialNumItem)
                .appendItem(prdidItem)
                .appendItem(vpnItem)
                .appendItem(openDevelopmentSettingsItem)
                .appendItem(openUsbDebugItem)
                .appendItem(locationItem);
    }
}
