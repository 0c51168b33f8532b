/*
 * Static helpers that inspect the device's connectivity and build TLS socket factories. Several
 * methods read the active network from ConnectivityManager and classify it as Wi-Fi, mobile, a 2G
 * subtype or an APN mode. Each of these catches exceptions and falls back to a default result. The
 * reachability helpers resolve a host name and probe it with a five-second timeout, and getLocalIP
 * lists the usable local addresses. setWifiDormancy and restoreWifiDormancy share a saved value
 * through PreferenceMgr, so the first must run before the second. createSSLSocketFactory chains
 * createTrustManager and createDefaultTrustManager, and trustAllHosts installs a wrapped factory
 * as the process default for HttpsURLConnection.
 */
package com.sellelor.base.local;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * Returns the network type name for Wi-Fi and the extra info for a mobile network. It returns
     * null for any other type, when there is no active network, or when the lookup throws.
     */
    public static String getNetworkStyle(Context context) {
        String network = null;

        try {
            NetworkInfo networkInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network = networkInfo.getTypeName();
            }
            else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // This is the same extra-info value that checkApn lowercases and compares against
                // its WAP names.
                network = networkInfo.getExtraInfo();
            }
        }
        catch (Exception e) {
            Log.e("NetworkUtil", "取得网络连接信息失败");
        }

        return network;
    }

    /**
     * True only when an active network exists and reports isConnected. A null active network or
     * any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;

        try {
            NetworkInfo networkInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            isAvailable = (networkInfo != null && networkInfo.isConnected());
        }
        catch (Exception e) {
            Log.e("NetworkUtil", "取得网络连接信息失败");
        }

        return isAvailable;
    }

    public static void startNetworkSettings(Context context) {
        try {
            Intent intent = null;
            // SDK levels above GINGERBREAD_MR1 use the public wireless-settings action. Older
            // levels address the Settings app's WirelessSettings activity directly by component.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            }
            else {
                intent = new Intent();
                ComponentName comp =
                        new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
            }
            context.startActivity(intent);
        }
        catch (Exception e) {
            // Any failure of the first launch falls back to the top-level settings screen, for
            // example when no activity handles the intent. A second failure is only logged.
            Log.e(TAG, " startNetworkSettings-> start Network Settings failed!");
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
            catch (Exception e2) {
                Log.e(TAG, " startNetworkSettings-> start Settings failed!");
            }
        }
    }

    /**
     * Returns true only for an active mobile network whose subtype is GPRS, EDGE, CDMA, 1xRTT or
     * IDEN. Wi-Fi, no network, any other subtype and any exception all give false.
     */
    public static boolean is2GNet(Context context) {
        boolean flag = true;

        try {
            NetworkInfo networkInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            if (networkInfo != null) {
                flag = true;
            }
            else {
                return false;
            }

            if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                flag = true;
            }
            else {
                return false;
            }

            // getSubtype reports the radio technology of the mobile link. For example,
            // NETWORK_TYPE_EDGE passes the chain below, while NETWORK_TYPE_LTE reaches the final
            // else and returns false.
            int netType = networkInfo.getSubtype();
            Log.d(TAG, "netType=" + netType);
            if (TelephonyManager.NETWORK_TYPE_GPRS == netType) {
                flag = true;
            }
            else if (TelephonyManager.NETWORK_TYPE_EDGE == netType) {
                flag = true;
            }
            else if (TelephonyManager.NETWORK_TYPE_CDMA == netType) {
                flag = true;
            }
            else if (TelephonyManager.NETWORK_TYPE_1xRTT == netType) {
                flag = true;
            }
            else if (TelephonyManager.NETWORK_TYPE_IDEN == netType) {
                flag = true;
            }
            else {
                flag = false;
                return false;
            }

            try {
                Log.d(TAG, "当前网络为2G网");
            }
            catch (Exception e) {
                Log.e("NetworkUtil", "取得网络连接信息失败");
            }

        }
        catch (Exception e) {
            flag = false;
            Log.e("NetworkUtil", "取得网络连接信息失败");
        }

        return flag;
    }

    /**
     * True only when the active network is Wi-Fi. No network or an exception gives false.
     */
    public static boolean isWifi(Context context) {
        try {
            NetworkInfo networkInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        catch (Exception e) {
            Log.e("NetworkUtil", "取得网络连接信息失败");
        }

        return false;
    }

    /**
     * Resolves host, which may be a name or a literal address, then probes it with a 5000 ms
     * timeout over whatever route the system picks. A resolution failure or an I/O failure returns
     * false.
     */
    public static boolean isHostReachable(String host) {
        boolean reachable = false;

        try {
            InetAddress address = InetAddress.getByName(host);
            // The address-family checks only log and do not affect the result.
            if (address instanceof Inet4Address) {
                Log.i(TAG, "%s is ipv4 address" + host);
            }
            else if (address instanceof Inet6Address) {
                Log.i(TAG, "%s is ipv6 address" + host);
            }
            else {
                Log.w(TAG, "%s is unrecognized" + host);
            }

            if (address.isReachable(5000)) {
                reachable = true;
                Log.i(TAG, "success ping %s with no interface" + host);
            }
            else {
                Log.i(TAG, "failure ping %s with no interface" + host);
            }
        }
        catch (UnknownHostException e) {
            Log.e(TAG, "isHostReachable->unknown host exception: %s" + e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, "isHostReachable->io exception: %s" + e.getMessage());
        }

        return reachable;
    }

    /**
     * Probes host once per local interface. On the first interface that reaches it, the method
     * returns an address of that interface. It returns null when no interface succeeds or when
     * resolution or interface listing throws.
     */
    public static String reachHost(String host, int port) {
        String ip = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            if (address instanceof Inet4Address) {
                Log.i(TAG, "%s is ipv4 address" + host);
            }
            else if (address instanceof Inet6Address) {
                Log.i(TAG, "%s is ipv6 address" + host);
            }
            else {
                Log.w(TAG, "%s is unrecognized" + host);
            }
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                System.out.println("Checking interface, DisplayName:" + iface.getDisplayName()
                        + ", Name:" + iface.getName());
                // A TTL of 0 lets the implementation use its default hop limit. Each interface may
                // wait up to 5000 ms, so n unreachable interfaces can block for about n times five
                // seconds.
                boolean reachable = address.isReachable(iface, 0, 5000);
                if (reachable) {
                    System.out.println("SUCCESS - ping " + host);
                    Enumeration<InetAddress> address2 = iface.getInetAddresses();
                    // The loop overwrites ip for each address, so the method returns whichever
                    // address of the interface is enumerated last.
                    while (address2.hasMoreElements()) {
                        InetAddress ip2 = address2.nextElement();
                        System.out.println("IP: " + ip2.getHostAddress());
                        ip = ip2.getHostAddress();
                    }
                    return ip;
                }
                else {
                    System.out.println("FAILURE - ping " + host);
                }
            }
        }
        catch (UnknownHostException e) {
            Log.e(TAG, "isHostReachable->unknown host exception: " + e.getMessage());
        }
        catch (SocketException e) {
            Log.e(TAG, "isHostReachable->socket exception: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, "isHostReachable->io exception: " + e.getMessage());
        }

        return ip;
    }

    /**
     * Collects every address of the non-loopback interfaces except link-local and loopback ones,
     * joined with ';'. For example, two usable addresses a and b give "a;b". With none the result
     * is an empty string. Addresses gathered before a SocketException are still returned.
     */
    public static String getLocalIP() {
        StringBuilder ips = new StringBuilder();

        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                System.out.println("Checking interface, DisplayName:" + iface.getDisplayName()
                        + ", Name:" + iface.getName());
                if (iface.isLoopback()) {
                    Log.d(TAG, "getLocalIP->filter loopback interface: " + iface.getDisplayName());
                    continue;
                }
                else {
                    Enumeration<InetAddress> inetAddrs = iface.getInetAddresses();
                    while (inetAddrs.hasMoreElements()) {
                        InetAddress ip = inetAddrs.nextElement();
                        if (ip.isLinkLocalAddress() || ip.isLoopbackAddress()) {
                            continue;
                        }

                        System.out.println("IP: " + ip.getHostAddress());

                        // The separator goes before every address except the first, so there is
                        // never a leading or trailing ';'.
                        if (ips.length() > 0) {
                            ips.append(';');
                        }
                        ips.append(ip.getHostAddress());
                    }
                }
            }
        }
        catch (SocketException e) {
            Log.e(TAG, "getLocalIP->socket exception: %s" + e.getMessage());
        }

        return ips.toString();
    }

    /**
     * Saves the current Wi-Fi sleep policy under wifi_sleep_policy_default, using 0 when the
     * setting is absent. It then switches the policy to WIFI_SLEEP_POLICY_NEVER unless it already
     * has that value. restoreWifiDormancy reads the saved value back.
     */
    public static void setWifiDormancy(Context context) {
        int defaultPolicy = 0;
        try {
            defaultPolicy =
                    Settings.System
                            .getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
            // The saved value is overwritten on every call. Calling this twice before restoring
            // therefore records NEVER, and the earlier policy is lost.
            PreferenceMgr.getInstance(context).setInt("wifi_sleep_policy_default",
                    defaultPolicy);
            if (Settings.System.WIFI_SLEEP_POLICY_NEVER != defaultPolicy) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
                Log.i(TAG, "setWifiDormancy->value = "
                        + Settings.System.WIFI_SLEEP_POLICY_NEVER);
            }
        }
        catch (Exception e) {
            // Any exception is only logged, for example one from Settings.System.putInt. The saved
            // default stays written if the failure happened after it.
            Log.e(TAG, "setWifiDormancy->exception: " + e.getMessage());
        }
    }

    /**
     * Writes back the policy stored by setWifiDormancy. If nothing was stored,
     * PreferenceMgr.getInt returns 0 and 0 is written.
     */
    public static void restoreWifiDormancy(Context context) {
        int defaultPolicy = 0;
        try {
            defaultPolicy =
                    PreferenceMgr.getInstance(context).getInt("wifi_sleep_policy_default");
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.WIFI_SLEEP_POLICY, defaultPolicy);
            Log.i(TAG, "restoreWifiDormancy->defaultPolicy = "
                    + defaultPolicy);
        }
        catch (Exception e) {
            Log.e(TAG, "restoreWifiDormancy->exception: " + e.getMessage());
        }
    }

    /**
     * Classifies the active connection as a small code. It returns 6 for Wi-Fi, for any other
     * non-mobile type and on any exception, including a null active network. For mobile it returns
     * 5 when the preferred APN's user starts with ctwap, 4 for extra info cmwap, 3gwap or uniwap,
     * and 7 for GPRS, EDGE or CDMA. Otherwise it returns 1, 2 or 3 from the subscriber ID prefix,
     * or 0 if none matched.
     */
    public static int checkApn(Context context) {
        int chinaMobile = 1;
        int chinaUnicom = 2;
        int chinaTelecom = 3;
        int cmwap = 4;
        int ctwap = 5;
        int cmnet = 6; // wifi網絡，cmnet通道
        int net2G = 7; // 2G網絡，2G的cmnet通道

        int chinaApn = 0;

        try {
            NetworkInfo activeNetInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();


            int netType = activeNetInfo.getType();

            /* 0 代表是2g/3g網絡,1代表是wifi */
            if (netType == 1) { // 若是wifi的話，走cmnet連接
                Log.d(TAG, "=====================>wifi网络");
                return cmnet;
            }
            else if (netType == 0) {
                TelephonyManager mnc =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Prefix match on the subscriber ID: 46000 or 46002 gives 1, 46001 gives 2 and
                // 46003 gives 3. A null ID or any other prefix leaves 0.
                String iMSI = mnc.getSubscriberId();
                if (null != iMSI) {
                    if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) {
                        Log.d(TAG, "中国移动");
                        chinaApn = chinaMobile;
                    }
                    else if (iMSI.startsWith("46001")) {
                        Log.d(TAG, "中国联通");
                        chinaApn = chinaUnicom;
                    }
                    else if (iMSI.startsWith("46003")) {
                        Log.d(TAG, "中国电信");
                        chinaApn = chinaTelecom;
                    }
                    // 構建接入點參數
                    ContentValues values = new ContentValues();
                    if (chinaApn == chinaMobile) {
                        values.put("apn", "cmnet");
                        values.put("type", "default");
                        values.put("mcc", "460");
                        values.put("mnc", "00");
                        values.put("numeric", "46000");
                    }
                    else if (chinaApn == chinaUnicom) {
                        values.put("apn", "3gnet");
                        values.put("type", "default");
                        values.put("mcc", "460");
                        values.put("mnc", "01");
                        values.put("numeric", "46001");
                    }
                    else if (chinaApn == chinaTelecom) {
                        values.put("name", "ctnet");
                        values.put("apn", "");
                        values.put("type", "default,supl");
                        values.put("mcc", "460");
                        values.put("mnc", "03");
                        values.put("numeric", "46003");
                    }
                }
                // 判斷移動聯通電信網絡的GPRS接入點
                Uri PREFERRED_APN_URI = Constants.DEFAULT_APN_URI;
                // Only the user column of the first row decides here. The cursor is closed in
                // finally even when the method returns 5. An empty cursor makes getString throw,
                // which ends in the outer catch and returns 6.
                Cursor mCursor =
                        context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                if (mCursor != null) {
                    try {
                    mCursor.moveToFirst();
                    String user = mCursor.getString(mCursor.getColumnIndex("user"));
                    if (!TextUtils.isEmpty(user)) {
                        String proxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
                        Log.d("", "===>代理：" + proxy);
                        if (user.startsWith("ctwap")) {
                            Log.d("", "=====================>电信wap网络");
                            return ctwap;
                        }
                    }
                    } finally {
                        mCursor.close();
                    }
                }
                // 判斷移動聯通的WAP接入點
                String netMode = activeNetInfo.getExtraInfo();

                Log.d("", "netMode ================== " + netMode);
                if (netMode != null) {
                    // Lowercasing makes the match case-insensitive, so for example CMWAP returns
                    // 4.
                    netMode = netMode.toLowerCase();
                    if (netMode.equals("cmwap") || netMode.equals("3gwap")
                            || netMode.equals("uniwap")) {
                        Log.d("", "=====================>移动联通wap网络");
                        return cmwap;
                    }
                }
                // 若是2G，採用cmnet接入點
                int netSubType = mnc.getNetworkType();
                if (TelephonyManager.NETWORK_TYPE_GPRS == netSubType
                        || TelephonyManager.NETWORK_TYPE_EDGE == netSubType
                        || TelephonyManager.NETWORK_TYPE_CDMA == netSubType) {
                    Log.d("", "=====================>2G网络");
                    return net2G;
                }
                return chinaApn;
            }
            Log.d("", "netType ==================1111 " + netType);
            return cmnet;
        }
        catch (Exception e) {
            Log.d(TAG, "判断网络类型异常，可能是网络已经关闭" + e.getMessage());
            return cmnet;
        }
    }

    /**
     * Builds trust managers from a keystore stored as a raw resource, where keyStoreFile is the
     * resource ID and must be positive, using the given password. It returns null when either
     * argument is missing or anything in the outer try throws. createSSLSocketFactory then falls
     * back to the system defaults.
     */
    private static TrustManager[] createTrustManager(int keyStoreFile, String keyStorePassword) {
        try {
            if (keyStoreFile > 0 && keyStorePassword != null) {
                TrustManagerFactory trustFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                InputStream in =
                        ContextHolder.getContext().getResources().openRawResource(keyStoreFile);

                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // The stream is closed in finally whether or not the keystore loads.
                try {
                    keyStore.load(in, keyStorePassword.toCharArray());
                }
                catch (Exception e) {
                    Log.e(TAG, "failed to load trust store:" + e.getMessage());
                }
                finally {
                    in.close();
                }

                trustFactory.init(keyStore);
                return trustFactory.getTrustManagers();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "failed to createUCSSLSocketFactory: ", e);
            return null;
        }

        return null;
    }

    // Trust managers backed by the system's trusted CA certificates
    private static TrustManager[] createDefaultTrustManager() {
        try {
            TrustManagerFactory trustFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            return trustFactory.getTrustManagers();
        }
        catch (Exception e) {
            Log.e(TAG, "failed to create default trust manager: ", e);
            return null;
        }
    }

    /**
     * Installs the wrapped factory as the default for every HttpsURLConnection created afterwards
     * in this process that does not set its own. Failures are only logged.
     */
    public static void trustAllHosts(SSLSocketFactory sslFactory) {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(new UCSSLSocketFactory(sslFactory));
        }
        catch (Exception e) {
            Log.e(TAG, "failed to trustAllHosts: ", e);
        }
    }

    /**
     * Passing 0 and null skips the custom keystore, so the factory uses the system's trusted CA
     * certificates.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        return createSSLSocketFactory(0, null);
    }

    /**
     * Key managers are null, so no client certificate is presented. If both trust-manager builders
     * return null, SSLContext.init uses the provider's default trust managers. The method returns
     * null on any failure, which callers must check.
     */
    public static SSLSocketFactory createSSLSocketFactory(int keyStoreFile, String keyStorePassword) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManager[] trustManagers = createTrustManager(keyStoreFile, keyStorePassword);
            if(null == trustManagers)
                trustManagers = createDefaultTrustManager();
            sslContext.init(null, trustManagers, new SecureRandom());

            return sslContext.getSocketFactory();
        }
        catch (Exception e) {
            Log.e(TAG, "createSSLSocketFactory->exception: ", e);
            return null;
        }
    }
}
