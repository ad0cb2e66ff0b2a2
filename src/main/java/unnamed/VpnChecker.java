package unnamed;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Tells whether a VPN tunnel is up, from the device's active network interfaces.
 */
public final class VpnChecker {

    private VpnChecker() {
    }

    public static boolean isVpnActive() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Interfaces that are down or have no address are skipped, even when their names
                // match.
                if (!networkInterface.isUp() || networkInterface.getInterfaceAddresses().isEmpty()) {
                    continue;
                }
                String name = networkInterface.getName();
                // Any name starting with tun or ppp counts, for example tun1 or ppp2.
                if ("tun0".equals(name) || "ppp0".equals(name) || name.startsWith("tun") || name.startsWith("ppp")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        // Any failure listing interfaces reads as no VPN.
        return false;
    }

    public static boolean isVpnUsed() {
        // Gives the same answer as isVpnActive.
        return isVpnActive();
    }
}
