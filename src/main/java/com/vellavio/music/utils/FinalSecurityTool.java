package com.vellavio.music.utils;

import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.chs.tool.Traceroute;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Checks behind the serial-number check (TypeActivity): the phone's public address and whether the
 * traffic runs through a VPN or proxy interface.
 */
public class FinalSecurityTool {

    public interface IpCallBack {
        void onIp(String ip);
    }

    /**
     * Traces the route to the serial service with pings (Traceroute) and reports the first public
     * address on it, or "0.0.0.0" when none answered. Blocks while the pings run.
     */
    public static void getRealPublicIp(IpCallBack callBack) {
        String[] found = {"0.0.0.0"};
        try {
            Traceroute.main(() -> {
                if (!CommonDefine.mListIp.isEmpty()) {
                    found[0] = CommonDefine.mListIp.get(0);
                }
            });
        } catch (Exception e) {
            System.out.println("BUG getRealPublicIp: " + e);
        }
        callBack.onIp(found[0]);
    }

    /**
     * True when a VPN-style interface (tun, tap, ppp, pptp, ipsec) is up.
     */
    public static boolean hasVirtualNic() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nic.getName().toLowerCase(Locale.ROOT);
                if (nic.isUp() && (name.startsWith("tun") || name.startsWith("tap") || name.startsWith("ppp")
                        || name.startsWith("pptp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            System.out.println("BUG hasVirtualNic: " + e);
        }
        return false;
    }
}
