package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.encode.EncodeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackEnd;
import unnamed.UserIdChangeEvent;

/** The SDK's requests go out signed, with the device id encrypted, and its signing helpers. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetworkTest extends BackEndTest {

    /** The signature covers every header field the SDK set before signing (not the appended prdid). */
    private static boolean signedRight(JSONObject header) throws Exception {
        // Works on a copy so that removing prdid leaves the caller's header as it was.
        JSONObject signed = new JSONObject(header.toString());
        // Only the lowercase "prdid" is appended after signing. "prdId" is covered by the
        // signature.
        signed.remove("prdid");
        return header.getString("signature").equals(EncodeUtils.generateSignature(signed));
    }

    private static String webDecoded(String text) {
        // URL-safe, unwrapped and unpadded, the form in which signatureWebD carries the id.
        return new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                StandardCharsets.UTF_8);
    }

    /**
     * EventBus reaches only public subscriber classes and methods.
     */
    public static class IdentifyChanges {
        final List<String> ids = new ArrayList<>();

        @Subscribe
        public void onChange(UserIdChangeEvent event) {
            ids.add(event.getData());
        }
    }

    @Test
    public void aRequestGoesOutSignedWithTheDeviceIdEncrypted() throws Exception {
        // A fixed Android id is set before launch, so the device id the SDK derives is not empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppTest.launch();
        // The count is taken before the request, so get(before) is the request this test sends.
        int before = backEnd.to("/api/sdk/appStartNew").size();
        boolean[] answered = {false};
        // Resets activation so that requestActivate sends a fresh appStartNew.
        SceneAdSdk.resetDeviceActivate();
        SceneAdSdk.requestActivate(result -> answered[0] = true);
        AppTest.idleUntil(() -> answered[0]);

        BackEnd.Received request = backEnd.to("/api/sdk/appStartNew").get(before);
        assertEquals("POST", request.method);
        JSONObject header = new JSONObject(request.header);
        assertTrue(signedRight(header));
        assertEquals("10001", header.getString("prdId"));
        assertEquals("com.alrorex.xyrj", header.getString("pkgName"));
        String deviceId = AESUtils.decrypt(header.getString("signatureD"));
        assertFalse(deviceId.isEmpty());
        // signatureWebD carries the same id, Base64-encoded rather than encrypted.
        assertEquals(deviceId, webDecoded(header.getString("signatureWebD")));
        JSONObject body = new JSONObject(request.text());
        assertEquals(1, body.getJSONObject("data").getInt("newAttribution"));
    }

    @Test
    public void signingHeaderForWebSessionAndIdentifyRules() throws Exception {
        AppTest.launch();
        // the signed request header: any changed field breaks its signature
        JSONObject header = new JSONObject(SceneAdSdk.buildSignedRequest(RuntimeEnvironment.getApplication()));
        assertTrue(signedRight(header));
        header.put("prdId", "10002");
        assertFalse(signedRight(header));

        // a body's signature doesn't hang on key order, but on every value
        String body = SceneAdSdk.signRequestBody("{\"a\":1,\"b\":\"x\"}");
        // The same keys and values in another order give the same result.
        assertEquals(body, SceneAdSdk.signRequestBody("{\"b\":\"x\",\"a\":1}"));
        assertNotEquals(body, SceneAdSdk.signRequestBody("{\"a\":2,\"b\":\"x\"}"));
        // Text that is not JSON is still signed, giving 64 characters.
        assertEquals(64, SceneAdSdk.signRequestBody("plain text").length());

        // the header for H5 pages carries the same id, encrypted and web-encoded
        JSONObject web = SceneAdSdk.getRequestHeader2();
        assertEquals("10001", web.getString("prdid"));
        assertEquals(AESUtils.decrypt(web.getString("signatureD")), webDecoded(web.getString("signatureWebD")));

        // AES: text comes back whole; what isn't its cipher text gives null
        assertEquals("用户 42", EncodeUtils.aesDecrypt(EncodeUtils.aesEncrypt("用户 42")));
        // Text that is not cipher text gives null instead of throwing.
        assertNull(EncodeUtils.aesDecrypt("bm90IGNpcGhlciB0ZXh0"));
        assertEquals("", AESUtils.encrypt(""));

        // a changed identify is announced once; setting the same one again is not
        IdentifyChanges subscriber = new IdentifyChanges();
        EventBus.getDefault().register(subscriber);
        try {
            // nanoTime makes the identify differ from any kept by an earlier test, so the change
            // is announced.
            SceneAdSdk.setUserIdentify("u-" + System.nanoTime());
            String identify = SceneAdSdk.getUserIdentify();
            SceneAdSdk.setUserIdentify(identify);
            assertTrue(SceneAdSdk.hasUserIdentify());
            assertEquals(List.of(identify), subscriber.ids);
        } finally {
            // Unregistering keeps the subscriber from outliving the test on the default bus.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
