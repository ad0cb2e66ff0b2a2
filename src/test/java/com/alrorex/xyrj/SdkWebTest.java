package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.web.CommonWebViewActivity;
import com.xm.ark.adcore.web.SceneSdkBaseWebInterface;
import com.xm.ark.adcore.web.SceneSdkWebView;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.adcore.ad.view.CommonPullToRefreshWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/** The SDK's web pages (activity, fragment, launch calls) and their JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class SdkWebTest extends BackEndTest {

    static WebView webViewOf(Activity page) {
        return ((CommonPullToRefreshWebView) page.findViewById(R.id.webView)).getRefreshableView();
    }

    @Test
    public void openWebPageShowsThePageWithTheSdkHeaders() {
        AppCompatActivity main = AppTest.launch();
        SceneAdSdk.openWebPage(main, "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"http://h5.example/task\","
                + "\"title\":\"Tasks\",\"withHead\":true}}");
        CommonWebViewActivity page = AppTest.follow(main, CommonWebViewActivity.class);
        assertEquals("Tasks", AppTest.text(page, com.xm.ark.R.id.outter_webview_title));
        WebView web = webViewOf(page);
        assertEquals("http://h5.example/task", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(SceneAdSdk.getRequestHeader2().toString(), headers.get("phead"));
        assertTrue(headers.containsKey("adHead"));
        assertTrue(((DWebView) web).n("getPheadString"));
        assertNavigationSendsHeadersOnlyToOwnHosts(web);

        SceneAdSdk.openLogoutPage(main);
        CommonWebViewActivity logout = AppTest.follow(main, CommonWebViewActivity.class);
        assertTrue(shadowOf(webViewOf(logout)).getLastLoadedUrl()
                .startsWith(NetParams.getCommerceUrl() + "scenead-frontend/logout/agreement?appname="));
    }

    @Test
    public void aPageWithoutHeadLoadsThePlainUrlAndUnknownProtocolsOpenNothing() {
        AppCompatActivity main = AppTest.launch();
        Intent intent = new Intent(main, CommonWebViewActivity.class)
                .putExtra("htmlUrl", "http://h5.example/plain").putExtra("withHead", false);
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("http://h5.example/plain", shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertNull(shadowOf(webViewOf(page)).getLastAdditionalHttpHeaders());

        SceneAdSdk.openWebPage(main, "{\"type\":\"nosuchpage\",\"param\":{}}");
        SceneAdSdk.openWebPage(main, "not json");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exportQuantityFragmentLoadsTheTaskListWithHeaders() {
        AppCompatActivity main = AppTest.launch();
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.page_frame, SceneAdSdk.getExportQuantityFragment()).commitNow();
        SceneSdkWebView sceneWeb = main.findViewById(com.xm.ark.R.id.scene_web_view);
        WebView web = sceneWeb.getWebView();
        assertEquals(NetParams.getCommerceUrl() + "scenead-frontend/export-quantity/task-list?showbackbtn=0",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(SceneAdSdk.getRequestHeader2().toString(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("phead"));
        assertNavigationSendsHeadersOnlyToOwnHosts(web);
    }

    /** A link to another site gets no user headers; links to the SDK's hosts still get them. */
    static void assertNavigationSendsHeadersOnlyToOwnHosts(WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals("http://other.example/page", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertTrue(headers == null || !headers.containsKey("phead") && !headers.containsKey("adHead"));
        client.shouldOverrideUrlLoading(web, NetParams.getCommerceUrl() + "scenead-frontend/user/feedback");
        assertEquals(SceneAdSdk.getRequestHeader2().toString(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("phead"));
    }

    @Test
    public void bridgeAnswersStorageCryptoAndOpensPages() throws Exception {
        AppCompatActivity main = AppTest.launch();
        SceneAdSdk.openWebPage(main, "{\"type\":\"webview\",\"param\":{\"htmlUrl\":\"http://h5.example/a\"}}");
        CommonWebViewActivity page = AppTest.follow(main, CommonWebViewActivity.class);
        SceneSdkBaseWebInterface bridge = new SceneSdkBaseWebInterface(page, webViewOf(page), page);

        assertEquals("dflt", bridge.sGetItem(new JSONObject("{key:'k',value:'dflt'}")));
        assertTrue(bridge.sSetItem(new JSONObject("{key:'k',value:'v1'}")));
        assertEquals("v1", bridge.sGetItem(new JSONObject("{key:'k'}")));
        bridge.sRemoveItem(new JSONObject("{key:'k'}"));
        assertEquals("", bridge.sGetItem(new JSONObject("{key:'k'}")));
        assertEquals(SceneAdSdk.getRequestHeader2().toString(), bridge.getPheadString(new JSONObject()));

        AtomicReference<Object> encrypted = new AtomicReference<>();
        bridge.encryptAes(new JSONObject("{encryptData:'hello'}"), answer(encrypted));
        assertFalse("hello".equals(encrypted.get()));
        AtomicReference<Object> decrypted = new AtomicReference<>();
        bridge.decryptAes(new JSONObject().put("decryptData", encrypted.get()), answer(decrypted));
        assertEquals("hello", decrypted.get());

        bridge.launchH5(new JSONObject("{url:'http://h5.example/next',title:'Next'}"));
        CommonWebViewActivity next = AppTest.follow(page, CommonWebViewActivity.class);
        assertEquals("http://h5.example/next", shadowOf(webViewOf(next)).getLastLoadedUrl());

        bridge.close(new JSONObject());
        assertTrue(page.isFinishing());
    }

    static CompletionHandler<Object> answer(AtomicReference<Object> into) {
        return new CompletionHandler<Object>() {
            @Override
            public void complete(Object value) {
                into.set(value);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(Object value) {
            }
        };
    }
}
