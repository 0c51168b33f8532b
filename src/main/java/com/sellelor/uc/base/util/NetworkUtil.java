/*
 * Static helpers that read the device's active connection through ConnectivityManager, test hosts
 * by TCP connect or ping, list local interface addresses, install a process-wide default TLS
 * socket factory for HttpsURLConnection, and change and later restore the system Wi-Fi sleep
 * setting. Most methods catch their own exceptions and report failure as null, false or an empty
 * string. The methods are independent of one another except for one pair. setWifiDormancy writes a
 * preference key that restoreWifiDormancy reads back, so those two must be called in that order.
 */
package com.sellelor.uc.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.mq.UCSSLSocketFactory;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * 判断网络类型：WIFI/CMWAP/3GNET/CMNET/CTWAP/CTNET/UNINET/UNIWAP
     */
    public static String getNetworkStyle(Context context) {
        // Stays null when there is no active network, when it is neither Wi-Fi nor mobile, and
        // when the lookup throws.
        String network = null;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
                // For Wi-Fi the type name is returned. For mobile (next branch) the extra info is
                // returned, which the doc comment above expects to be an APN-style name such as
                // CMNET.
                network = info.getTypeName();
            } else if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                network = info.getExtraInfo();
            }
        } catch (Exception e) {
            Log.e(TAG, "取得网络连接信息失败");
        }
        return network;
    }

    /**
     *  判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that exists but is still connecting or is disconnected counts as
            // unavailable.
            if ((info != null) && info.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "取得网络连接信息失败");
        }
        return result;
    }

    /**
     *  判断主机的指定端口是否可到达
     */
    public static boolean isReachable(String host, int port) {
        Socket socket = null;
        boolean result = false;
        try {
            // This lookup only logs the resolved address. An unknown host is ignored here and
            // surfaces again as an exception from the connect below, which then makes the result
            // false.
            InetAddress inetAddress = InetAddress.getByName(host);
            if (inetAddress != null) {
                LogUtil.i(TAG, "host ip: %s", inetAddress.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // ignore
        }

        try {
            // A plain TCP connect is the test: success within 2000 ms means something accepts
            // connections on the port. Refusal, timeout and an unresolved host all land in the
            // catch.
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket = new Socket();
            // 注意：timeout是以毫秒（ms）为单位的
            socket.connect(socketAddress, 2000);
            result = socket.isConnected();
        } catch (Exception e) {
            LogUtil.e(TAG, "isReachable exception: %s", e.getMessage());
            // socket is null only if the failure came before it was created. For example, port
            // 70000 makes InetSocketAddress throw IllegalArgumentException first, giving false.
            // Otherwise a failed connect leaves the socket unconnected, so this also yields false.
            result = (socket == null) ? false : socket.isConnected();
        } finally {
            // Closing in finally releases the socket whether or not the connect succeeded. The
            // result was captured beforehand, so closing does not change it.
            if ((socket != null) && (!socket.isClosed())) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result ;
    }

    public static void showClientInvalidDialog(Context context) {
        new AlertDialog.Builder(context);
    }

    public static void showAccountFailedDialog(Context context) {
    }

    public static void showNetSetCancelDialog(Context context) {
    }

    /**
     * True only for an active mobile connection whose subtype is one of the five listed older
     * radio types. Wi-Fi, no network, any other subtype or a lookup failure give false.
     */
    public static boolean is2GNet(Context context) {
        boolean result = false;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                int netType = info.getSubtype();
                LogUtil.d(TAG, "netType=" + netType);
                switch (netType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = true;
                    LogUtil.d(TAG, "当前网络为2G网");
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "取得网络连接信息失败");
        }

        return result;
    }

    /**
     * Check whether the active network is Wifi.
     * 
     * @return true if the active network is Wifi, false otherwise
     */
    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if ((ni != null) && (ni.getType() == ConnectivityManager.TYPE_WIFI)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "取得网络连接信息失败");
        }
        return false;
    }
    
    /**
     * 判断指定外部ip，采用默认网络接口是否可到达
     */
    public static boolean isHostReachable(String host){
        boolean result = false;
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            // The address-family branches only log and do not affect the result. Reachability is
            // decided by the single isReachable call below, which waits up to 5000 ms and lets the
            // system pick the interface.
            if (inetAddress instanceof Inet4Address){
                LogUtil.i(TAG, "%s is ipv4 address", host);
            } else if (inetAddress instanceof Inet6Address) {
                LogUtil.i(TAG, "%s is ipv6 address", host);
            } else {
                LogUtil.w(TAG, "%s is unrecognized", host);
            }
            if (inetAddress.isReachable(5000)) {
                result = true;
                LogUtil.i(TAG, "success ping %s with no interface", host);
            } else {
                LogUtil.i(TAG, "failure ping %s with no interface", host);
            }
        } catch(UnknownHostException unknownHostException) {
            LogUtil.e(TAG, "isHostReachable->unknown host exception: %s", unknownHostException.getMessage());
        } catch(IOException ioException) {
            LogUtil.e(TAG, "isHostReachable->io exception: %s", ioException.getMessage());
        }
        return result;
    }
    
    /**
     * Returns a local address of the first interface through which host answers a ping. It returns
     * null if no interface gets an answer, or if resolving the host or listing the interfaces
     * fails.
     */
    public static String reachHost(String host, int timeout) {
    	String localIp = null;

    	try {
    		InetAddress address = InetAddress.getByName(host);
    		if (address instanceof Inet4Address) {
    			LogUtil.i(TAG, "%s is ipv4 address", host);
    		} else if (address instanceof Inet6Address) {
    			LogUtil.i(TAG, "%s is ipv6 address", host);
    		} else {
    			LogUtil.w(TAG, "%s is unrecognized", host);
    		}

    		// get the addresses of the all possible interfaces
    		Enumeration<NetworkInterface> enumNet = NetworkInterface.getNetworkInterfaces();

    		// loop into the interface list
    		while (enumNet.hasMoreElements()) {
    			NetworkInterface networkInterface = enumNet.nextElement();
    			System.out.println("Checking interface, DisplayName:" + networkInterface.getDisplayName() + ", Name:" + networkInterface.getName());

    			// TTL 0 leaves the hop limit at its default, and each interface gets its own 5000
    			// ms timeout. A host that answers on none of n interfaces therefore costs up to n
    			// times 5 s.
    			if (address.isReachable(networkInterface, 0, 5000)) {
    				System.out.println("SUCCESS - ping " + host);
    				Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
    				while (enumIpAddr.hasMoreElements()) {
						// get the next InetAddress for the current interface
						InetAddress netAddress = enumIpAddr.nextElement();
						System.out.println("IP: " + netAddress.getHostAddress());
						// Each address overwrites the previous one, so the last address the
						// interface lists is the one returned. With both an IPv4 and an IPv6
						// address, the result depends on enumeration order.
						localIp = netAddress.getHostAddress();
					}
    				// Stops at the first interface that works; later interfaces are not tried.
    				break;
    			} else {
    				System.out.println("FAILURE - ping " + host);
    			}
    		}
    	} catch (UnknownHostException e) {
    		LogUtil.e(TAG, "isHostReachable->unknown host exception: %s", e.getMessage());
    	} catch (SocketException e) {
    		LogUtil.e(TAG, "isHostReachable->socket exception: %s", e.getMessage());
    	} catch (IOException e) {
    		LogUtil.e(TAG, "isHostReachable->io exception: %s", e.getMessage());
    	}
      
    	return localIp;
    }
    
    public static String getLocalIP() {
        StringBuilder ip = new StringBuilder();

        try {
            // get the addresses of the all possible interfaces
            Enumeration<NetworkInterface> enumNet = NetworkInterface.getNetworkInterfaces();

            // loop into the interface list
            while (enumNet.hasMoreElements()) {
                NetworkInterface networkInterface = enumNet.nextElement();
                // 下面几行打印接口基本信息
                System.out.println("Checking interface, DisplayName:" + networkInterface.getDisplayName() + ", Name:" + networkInterface.getName());

                // Whole loopback interfaces are skipped first, so their addresses never reach the
                // per-address filter below.
                if (networkInterface.isLoopback()) {
                    LogUtil.d(TAG, "getLocalIP->filter loopback interface: %s", networkInterface.getDisplayName());
                    continue;
                }

                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    // get the next InetAddress for the current interface
                    InetAddress netAddress = enumIpAddr.nextElement();

                    // check if it is only
                    // - local link address
                    // - loopback address
                    // and filter it
                    if (netAddress.isLinkLocalAddress() || netAddress.isLoopbackAddress()) {
                        continue;
                    }
                    System.out.println("IP: " + netAddress.getHostAddress());
                    // The separator goes before every address except the first, so the string
                    // never starts or ends with ';'.
                    if (ip.length() > 0) {
                        ip.append(';');
                    }
                    ip.append(netAddress.getHostAddress());
                }

            }
        } catch (SocketException exception) {
            LogUtil.e(TAG, "getLocalIP->socket exception: %s", exception.getMessage());
        }

        return ip.toString();
    }
    
    /**
     * Null key and trust managers make the context fall back to the platform defaults, so no
     * client certificate is presented. Returns null if TLS is unavailable or init fails.
     */
    public static SSLSocketFactory createUCSSLSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to createUCSSLSocketFactory: %s", e.getMessage());
        }
        return null;
    }

    public static void trustAllHosts() {
        try {
            // Create a socket factory that validates certificate chains with the platform's trust store
            SSLSocketFactory selectSSLSocketFactory = createUCSSLSocketFactory();
            // Replaces the process-wide default, so every HttpsURLConnection opened afterwards
            // without its own factory goes through this wrapper. Each call installs a fresh
            // wrapper over a fresh context.
            HttpsURLConnection.setDefaultSSLSocketFactory(new UCSSLSocketFactory(selectSSLSocketFactory));
        } catch (Exception exception) {
            LogUtil.e(TAG, "failed to trustAllHosts: %s", exception.getMessage());
        }
    }
    
    /**
     * Records the current Wi-Fi sleep policy (0 if the setting is absent) under
     * wifi_sleep_policy_default, then writes 2 unless the setting already holds 2. Writing system
     * settings needs the matching permission, and a refusal ends in the catch.
     */
    public static void setWifiDormancy() {
        Context context = MyApplication.getInstance();
        try {
            int value = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
            // The record is written before the change so restoreWifiDormancy has the earlier value
            // even if the put fails. Because it is rewritten on every call, a second call before
            // restoring records 2, so pair each call with a restore.
            PreferenceMgr.getInstance().setIntConfigValue("wifi_sleep_policy_default", value);
            if (2 != value) {
                value = 2;
                Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, value);
                Log.i(TAG, "setWifiDormancy->value = " + value);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "setWifiDormancy->exception: %s", ex.getMessage());
        }
    }
    
    public static void restoreWifiDormancy() {
        try {
            // Writes back whatever setWifiDormancy last stored. Without an earlier setWifiDormancy
            // call, the value is whatever PreferenceMgr returns for a missing key.
            int defaultPolicy  = PreferenceMgr.getInstance().getIntConfigValue("wifi_sleep_policy_default");
            Settings.System.putInt(MyApplication.getInstance().getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, defaultPolicy);
            Log.i(TAG, "restoreWifiDormancy->defaultPolicy = " + defaultPolicy);           
        } catch (Exception ex) {
            LogUtil.e(TAG, "restoreWifiDormancy->exception: %s", ex.getMessage());
        }
    }
}
