/*
 * Answers connectivity questions from the system ConnectivityManager and finds a local IPv4
 * address by walking the network interfaces.
 */
package com.android.pba.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 是否有网络连接 如果有网络连接那么就是true
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context.getApplicationContext());
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 判断wifi是否连接 没有返回false
     */
    public static boolean isWifiConnected(Context mContext){
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that the active network is of Wi-Fi type, not that it is connected.
        if(cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI){
            return true;
        }
        return false;
    }

    /*获取本地ip地址*/
    public static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in interface enumeration order, so with
        // several active interfaces the result depends on that order. IPv6 addresses are skipped.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() ) {
                        if(inetAddress instanceof Inet4Address)
                            return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // The four-character string "null", not a null reference, is returned when no address is
        // found or the lookup fails, so callers must compare against that text.
        return "null";
    }
}
