package unnamed;

import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The revenue the app's shown ads are estimated to have earned, in yuan: each show adds its ecpm
 * divided by 1000 (ShowEventTracker). Kept in the app's preferences across launches.
 */
public final class BalanceManager {

    private static final String PREFS_NAME = "scenesdk_balance";
    private static final String KEY_BALANCE = "key_ad_revenue_balance";
    private static final BigDecimal THOUSAND = BigDecimal.valueOf(1000);

    private static final BalanceManager INSTANCE = new BalanceManager();

    private BigDecimal balance;

    private BalanceManager() {
    }

    public static BalanceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first call loads the stored value, so a fresh process continues from the last saved
     * total.
     */
    public synchronized BigDecimal getBalance() {
        ensureLoaded();
        return balance;
    }

    /**
     * @param ecpm the shown ad's price per thousand shows, in yuan; 0 or less adds nothing
     */
    public synchronized void addShowRevenue(double ecpm) {
        if (ecpm <= 0) {
            return;
        }
        ensureLoaded();
        balance = balance.add(BigDecimal.valueOf(ecpm).divide(THOUSAND, 6, RoundingMode.HALF_UP));
        // Saved after every add. Without an application the total lives only in memory until the
        // process ends.
        if (SceneAdSdk.getApplication() != null) {
            new PrefsStore(SceneAdSdk.getApplication(), PREFS_NAME).putString(KEY_BALANCE, balance.toPlainString());
        }
    }

    /**
     * Runs at most once per process, since balance is never reset to null. An empty or unparsable
     * stored value starts from zero.
     */
    private void ensureLoaded() {
        if (balance != null) {
            return;
        }
        balance = BigDecimal.ZERO;
        if (SceneAdSdk.getApplication() == null) {
            return;
        }
        String stored = new PrefsStore(SceneAdSdk.getApplication(), PREFS_NAME).getString(KEY_BALANCE);
        if (!TextUtils.isEmpty(stored)) {
            try {
                balance = new BigDecimal(stored);
            } catch (NumberFormatException e) {
                balance = BigDecimal.ZERO;
            }
        }
    }
}
