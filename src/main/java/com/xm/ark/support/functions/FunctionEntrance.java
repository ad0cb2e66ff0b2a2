/*
 * Opens SDK web pages, mostly by concatenating a webview request as a JSON string around a page
 * address and passing it to WebViewLauncher.launch. Addresses come from NetParams: the commerce
 * base URL for the feedback, wallet, settings, call-pay and agreement-style pages, or the base URL
 * for the full-screen game pages. The agreement-style pages read the product id and channel from
 * the IModuleSceneAdService found in ServiceRegistry and add them as query parameters. The promote
 * methods instead delegate to the PromoteManager obtained for the given context.
 */
package com.xm.ark.support.functions;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;
import com.xm.ark.support.functions.promote.IPromoteCallback;
import com.xm.ark.support.functions.promote.PromoteManager;
import com.xm.ark.support.functions.setting.SettingBean;

import unnamed.WebViewLauncher;

public class FunctionEntrance {
    /**
     * The page address is spliced straight into the JSON text, so it must not contain quote or
     * backslash characters for the request to stay valid JSON.
     */
    public static void launchUserFeedBackActivity(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + NetParams.getCommerceUrl() + "scenead-frontend/user/feedback" + "\",\"withHead\":true,\"title\":意见反馈}}");
    }

    public static void launchWheelActivity(Context context) {
    }

    /**
     * Jumps to the link for promoteId through PromoteManager, while getPromoteLink below only
     * fetches it and reports through the callback.
     */
    public static void launchPromoteLinkPage(Context context, int promoteId) {
        PromoteManager.getInstance(context).jumpLink(promoteId);
    }

    public static void getPromoteLink(Context context, int promoteId, IPromoteCallback callBack) {
        PromoteManager.getInstance(context).getLink(promoteId,callBack);
    }

    public static void launchWithDrawActivity(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + NetParams.getCommerceUrl() + "scenead-frontend/wallet/withdraw" + "\",\"withHead\":true}}");
    }

    /**
     * The full-screen game pages share one request shape with an empty title, isFullScreen true
     * and showTitle false; they differ only in the funid query value, and this one also adds
     * page_entry_source.
     */
    public static void launchScratchCard(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"" + NetParams.getBaseUrl() + "scenead_frontend_service/common?funid=20&appid=1&page_entry_source=3" + "\",\"showTitle\":false}}");
    }

    public static void launchTreasureActivity(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"" + NetParams.getBaseUrl() + "scenead_frontend_service/common?funid=77&appid=1" + "\",\"showTitle\":false}}");
    }

    public static void launchMagicStore(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"" + NetParams.getBaseUrl() + "scenead_frontend_service/common?funid=16&appid=1" + "\",\"showTitle\":false}}");
    }

    public static void launchFruitMachine(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"" + NetParams.getBaseUrl() + "scenead_frontend_service/common?funid=18&appid=1" + "\",\"showTitle\":false}}");
    }

    public static void launchNewIdiomActivity(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"title\":\"\",\"isFullScreen\":true,\"htmlUrl\":\"" + NetParams.getBaseUrl() + "scenead_frontend_service/common?funid=32&appid=1" + "\",\"showTitle\":false}}");
    }

    /**
     * Unlike the agreement pages, no product id or channel is added to this address.
     */
    public static void launchSettingActivity(Context context, SettingBean settingBean) {
        String url = NetParams.getCommerceUrl() + "scenead-frontend/entry-set";
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + url + "\",\"withHead\":true,\"title\":隐私设置}}");
    }

    /**
     * Uses type=1 of the agreement page; launchAgreementPage uses 2, relyThirdSDKPage 3,
     * launchUserDataList 4 and appPermissionsPage 5.
     */
    public static void launchPolicyPage(Context context) {
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        String prdId = service.getPrdId();
        String channel = service.getCurChannel();
        String agreementPage = service.getPolicyPageUrl();
        String url = NetParams.getCommerceUrl() + "scenead-frontend/agreement?type=1&prdId=" + prdId + "&channel=" + channel;
        // TextUtils.isEmpty treats null and "" alike, so a policy URL from the service wins only
        // when it has text; otherwise the built address is used, e.g. prdId 123 and channel abc
        // give agreement?type=1&prdId=123&channel=abc.
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + (TextUtils.isEmpty(agreementPage) ? url : agreementPage) + "\",\"withHead\":true,\"title\":隐私政策}}");
    }

    /**
     * Same fallback as launchPolicyPage, but the override comes from getAgreementPageUrl and the
     * built address uses type=2.
     */
    public static void launchAgreementPage(Context context) {
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        String prdId = service.getPrdId();
        String channel = service.getCurChannel();
        String agreementPage = service.getAgreementPageUrl();
        String url = NetParams.getCommerceUrl() + "scenead-frontend/agreement?type=2&prdId=" + prdId + "&channel=" + channel;
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + (TextUtils.isEmpty(agreementPage) ? url : agreementPage) + "\",\"withHead\":true,\"title\":用户协议}}");
    }

    public static void launchCallPayPage(Context context) {
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + NetParams.getCommerceUrl() + "scenead-frontend/call-pay/pay" + "\",\"withHead\":true,\"title\":话费充值}}");
    }

    /**
     * No override URL is consulted here, unlike the policy and agreement pages; the built type=5
     * address is always used.
     */
    public static void appPermissionsPage(Context context) {
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        String prdId = service.getPrdId();
        String channel = service.getCurChannel();
        String url = NetParams.getCommerceUrl() + "scenead-frontend/agreement?type=5&prdId=" + prdId + "&channel=" + channel;
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + url + "\",\"withHead\":true,\"title\":权限列表}}");
    }

    /**
     * Also uses only the built address, with type=4.
     */
    public static void launchUserDataList(Context context) {
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        String prdId = service.getPrdId();
        String channel = service.getCurChannel();
        String url = NetParams.getCommerceUrl() + "scenead-frontend/agreement?type=4&prdId=" + prdId + "&channel=" + channel;
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + url + "\",\"withHead\":true,\"title\":个人信息收集清单}}");
    }

    /**
     * Also uses only the built address, with type=3.
     */
    public static void relyThirdSDKPage(Context context) {
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        String prdId = service.getPrdId();
        String channel = service.getCurChannel();
        String url = NetParams.getCommerceUrl() + "scenead-frontend/agreement?type=3&prdId=" + prdId + "&channel=" + channel;
        WebViewLauncher.launch(context,
                "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"" + url + "\",\"withHead\":true,\"title\":第三方SDK列表}}");
    }
}
