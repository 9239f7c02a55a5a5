package com.rentaria.elevate.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.RandomAccessFile;
import java.net.NetworkInterface;

/**
 * @brief Helper class for network information
 */
public class NetworkUtils {

    /**
     * Constant for the GSM signal level when there is no GSM signal associated
     */
    public static final int NO_GSM_SIGNAL = 99;

    /**
     * Constant for the GSM signal level when the signal level is min (not in range)
     */
    public static final int MIN_GSM_SIGNAL = 0;

    /**
     * Constant for the GSM signal level when signal level is max (High Quality in range)
     */
    public static final int MAX_GSM_SIGNAL = 31;

    /**
     * returns the connection info
     * @param context
     * @return
     */
    public static WifiInfo getWifiInfo(Context context) {
        if (NetworkUtils.isNetworkWiFi(context)){
        WifiManager wifiManager
                = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
        }
        //mobile
        return null;
    }

    /**
     * returns TRUE if network is active
     * @param context
     * @return
     */
    public static boolean isConnected(Context context){
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getConnectionType(Context context){
        // The only method here that tolerates a null context; the other context-taking methods
        // call getSystemService on it directly.
        if(context == null)
            return -1;
        NetworkInfo info = getNetworkInfo(context);
        return info != null ? info.getType() : -1;
    }
    /**
     * returns TRUE if the network is WIFI
     * @param context
     * @return
     */
    public static boolean isNetworkWiFi(Context context){
        NetworkInfo info = getNetworkInfo(context);
        if(info != null){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                return false;
            }
        }
        return false;
    }

    /**
     * returns the type of connection
     * @param context
     * @return
     */
    public static String getNetworkType(Context context){
        NetworkInfo info = getNetworkInfo(context);
        if(info != null){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                return "W";
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                return "M";
            }
        }
        return "No connection";
    }

    /**
     * Returns TRUE if the network is available and CONNECTED
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = getNetworkInfo(ctx);
        return info != null ? info.isConnected() : false;
    }

    private static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // Null when there is no default network, which the callers here treat as not connected.
        return cm.getActiveNetworkInfo();
    }

    public static String getIPAddress(Context context){
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    final private static String HEX = "0123456789ABCDEF";
    /**
     * @description helper
     * @param interfaceName
     * @return the mac address of the active network
     * @exception Exception
     */
    public static String getMac(String interfaceName) throws Exception {

        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/sys/class/net/" + interfaceName + "/" + "address", "r");
            // Strips colons and uppercases, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", the
            // same form the fallback builds. An empty file makes readLine return null, and the
            // resulting exception also lands in the fallback.
            String line = reader.readLine().replace(":", "").toUpperCase();
            return line;
        } catch (Exception e) {

            // Fall back to the hardware address of the interface
            StringBuilder buf = new StringBuilder();
            NetworkInterface nif = NetworkInterface.getByName(interfaceName);
            byte[] mac = null;
            if (nif != null && nif.getHardwareAddress() != null) {
                mac = nif.getHardwareAddress();
                for (byte aMac : mac) {
                    // Each byte becomes two hex digits, high nibble first. The masks drop the sign
                    // bits Java adds when widening a byte, so 0xA5 yields "A5" rather than a
                    // negative value.
                    buf.append(HEX.charAt((aMac >>> 4) & 0x0f)).append(HEX.charAt(aMac & 0x0f));// make the mac address
                }
            }

            // Empty string when the interface is unknown or has no hardware address.
            return buf.toString();
        }finally {
            FileUtils.closeSafe(reader);
        }
    }

    /**
     * Gets wifi signal level in the range 0 to 99
     * @param context
     * @return
     */
    public static int getWifiSignalStrength(Context context){
        if(isNetworkWiFi(context)){
            WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wf.getConnectionInfo();
            int rssi = info.getRssi();
            // Maps the RSSI onto 100 buckets, giving 0 to 99. The -1 below means the active
            // network is not Wi-Fi.
            return WifiManager.calculateSignalLevel(rssi, 100);
        }
        return -1;
    }

    /**
     * Calculates the level of the signal. This should be used any time a signal
     * is being shown.
     *
     * @param rssi The GSM signal strength (0 to 31, 99 when unknown).
     * @param numLevels The number of levels to consider in the calculated
     *            level.
     * @return A level of the signal, given in the range of 0 to numLevels-1
     *         (both inclusive).
     */
    public static int calculateGMSSignalLevel(int rssi, int numLevels) {
        // The 99 check must come before the upper bound test, since 99 is above 31 and would
        // otherwise map to the top level. Zero, negatives and 99 all give level 0.
        if (rssi <= MIN_GSM_SIGNAL || rssi == NO_GSM_SIGNAL) {
            return MIN_GSM_SIGNAL;
        } else if (rssi >= MAX_GSM_SIGNAL) {
            return numLevels - 1;
        } else {
            // Scales 1..30 linearly onto 0..numLevels-1, truncating toward zero. Example: rssi 15
            // with 5 levels gives 15 * 4 / 31 = 1.93, so level 1.
            return (int) ((float) (rssi - MIN_GSM_SIGNAL) * (numLevels - 1) / (float) (MAX_GSM_SIGNAL - MIN_GSM_SIGNAL));
        }
    }
}
