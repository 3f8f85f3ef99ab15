package com.mivorio.dev245803.app275510;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network. It needs no Context and does no network I/O, so it may
 * be called on the main thread.
 */
final class NetworkChecker {
    /** True when some network interface other than loopback is up. */
    static boolean isAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can answer null instead of an empty enumeration.
            while ((interfaces != null) && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // An interface being up does not mean the internet is reachable.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces counts as no network.
            e.printStackTrace();
        }
        return false;
    }
}
