package ark.risk.core.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.PrefsStore;

/**
 * On each connectivity change with a network, compares the IP address with the stored one and
 * reports a change as a risk event.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "SceneAdExt";

    /**
     * Kept for the async callback; the receiverContext passed to onReceive is not used.
     */
    public final Context context;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // Without a network there is no address to compare, so nothing is done.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        NetworkUtils.getIPAddressAsync(true, address -> {
            PrefsStore spUtil = new PrefsStore(context, "SceneAdExt_SP");
            String localAddress = spUtil.getString("ext_ip_address");
            // Empty addresses are ignored. The new address is stored before reporting, so a repeat
            // broadcast with the same address sends no second report.
            if (!TextUtils.isEmpty(address) && !address.equals(localAddress)) {
                spUtil.putString("ext_ip_address", address);
                LogUtils.logi(TAG, "网络变化，IP地址变化：" + address);
                // Only isIpChanged is set. The gyroscope is left unmeasured (null), with no device
                // state, extra or callback.
                new RewardEventTracker(context).report(false, null, true, null, false, false, null, null);
            }
        });
    }
}
