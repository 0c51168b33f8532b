/*
 * Collects the device's network state and reports it to native code as four enum ordinals:
 * carrier, transport type, connect status and link type. initialize stores a weak Context,
 * registers a receiver for connectivity broadcasts and calls the native initTM. On each such
 * broadcast the receiver rebuilds the four-int array and passes it to the native static
 * connectChanged. Callers can also pull the same array, or the active proxy's host, port and
 * exclusion list, through the public array-filling methods. close unregisters the receiver, drops
 * the Context and the singleton, then calls freeTM, so queries need a prior initialize.
 */
package com.cydelix.tang.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tang.gnettangsdk.GNetTangLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class NetworkUtils {
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Held weakly so the singleton does not keep the Context alive; set by initialize and cleared
	 * by close.
	 */
	private WeakReference<Context> weak_ctx_ = null;
	/**
	 * Created on first registration and set back to null after unregistering, so the next
	 * initialize builds a fresh receiver.
	 */
	private ConnectReceiver conn_receiver_ = null;
	
	/**
	 * Receives the array built by getNetworkInfo, its four values passed in index order.
	 */
	public static native void connectChanged(int connect_status, int net, int operator, int weak);
	public native void freeTM();
	public native void initTM();

	public class ConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			GNetTangLogger.info("NetworkUtils ConnectReceiver onReceive action=" + action);
			// Other actions are ignored; the state is read from the stored Context, not the one
			// passed with the broadcast.
			if (action != null && action.equals(CONNECTIVITY_CHANGE_ACTION)) {
				connectChanged(weak_ctx_.get());
			}
		}
	}
	/**
	 * Created lazily by getInstance; close sets it to null, so the next getInstance returns a new
	 * object with no receiver or Context.
	 */
	private static NetworkUtils instance_ = null;

	public static NetworkUtils getInstance() {
		if (instance_ == null) {
			instance_ = new NetworkUtils();
		}

		return instance_;
	}

	private NetworkUtils() {

	}

	/**
	 * mobile carrier type
	 */
	public enum MobileCarrier {
		/**
		 * Ordinals are the numbers sent to native code (unknown carrier is 0), so reordering or
		 * inserting constants changes what it receives.
		 */
		MC_UNKNOWN, // unknown
		MC_CHINA_MOBILE, // mobile carrier type china mobile
		MC_CHINA_UNICOM, // mobile carrier type china unicom
		MC_CHINA_TELCOM, // mobile carrier type china telcom
	}

	/**
	 * transmition net work type
	 */
	public enum TransNetworkType {
		/**
		 * NWT_INVALID is ordinal 0 and covers no active network as well as unrecognised radio
		 * types.
		 */
		NWT_INVALID, // invalid type
		NWT_ETH, // ethernet
		NWT_WLAN, // wlan
		NWT_4G, // 4G
		NWT_3G, // 3G
		NWT_2G, // 2G	
	}

	/**
	 * connect status
	 */
	public enum ConnectStatus {
		CS_OFFLINE, // connect status offline
		CS_ONLINE, // connect status online
	}

	/**
	 * link type
	 */
	public enum LinkType {
		LT_SINGLE, // single link
		LT_DOUBLE, // double link
	}

	/**
	 * Maps the radio type reported by TelephonyManager to a generation; any type not listed,
	 * including newer ones, falls through to NWT_INVALID. For example NETWORK_TYPE_LTE gives
	 * NWT_4G, ordinal 3.
	 */
	private static TransNetworkType getNetworkClass(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return TransNetworkType.NWT_2G;
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return TransNetworkType.NWT_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return TransNetworkType.NWT_4G;
		default:
			return TransNetworkType.NWT_INVALID;
		}
	}

	private int[] getNetworkInfo(Context ctx) {
		// Slots are carrier, transport type, connect status and link type, in that order.
		int[] rtn={0,0,0,0};

		TransNetworkType nw_type = TransNetworkType.NWT_INVALID;

		ConnectivityManager connectMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取系统的连接服务
		NetworkInfo act_netinfo = connectMgr.getActiveNetworkInfo(); // 获取网络连接的信息

		MobileCarrier objecttype = MobileCarrier.MC_UNKNOWN; // 运营商类型
		LinkType link_type = LinkType.LT_SINGLE;

		if (act_netinfo == null) {
			GNetTangLogger.info("NetworkUtils getNetworkInfo act_netinfo == null");
			// With no active network every slot is ordinal 0: unknown carrier, invalid type,
			// offline, single link.
			rtn[0]=objecttype.ordinal();
			rtn[1]=nw_type.ordinal();
			rtn[2]=ConnectStatus.CS_OFFLINE.ordinal();
			rtn[3]=link_type.ordinal();

			return rtn;
		}

		// 判断网络类型，是移动网络还是无限
		if (act_netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			nw_type = TransNetworkType.NWT_WLAN;
		} else if (act_netinfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
			nw_type = TransNetworkType.NWT_ETH;
		} else if (act_netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Carrier lookup runs only for mobile networks, so Wi-Fi and Ethernet keep MC_UNKNOWN
			// and can never be marked double link.
			nw_type = getNetworkClass(ctx);
			objecttype = getProvidersName(ctx);

		}

		// 网络连接状态
		ConnectStatus connect_status;
		// Only a connected network counts as online; an active network that is still connecting
		// reports offline.
		if (act_netinfo.isConnected()) {
			connect_status = ConnectStatus.CS_ONLINE;
		} else {
			connect_status = ConnectStatus.CS_OFFLINE;
		}

		// 判断是否是双链接
		if (objecttype == MobileCarrier.MC_CHINA_UNICOM
				&& (nw_type == TransNetworkType.NWT_3G || nw_type == TransNetworkType.NWT_4G)) {
			// Worked case: carrier MC_CHINA_UNICOM on LTE gives the array [2, 3, 1, 1].
			link_type = LinkType.LT_DOUBLE;
		}

		String showtxt = objecttype.toString() + nw_type.toString();
		GNetTangLogger.info("NetworkUtils getNetworkInfo showtxt=" + showtxt);

		rtn[0]=objecttype.ordinal();
		rtn[1]=nw_type.ordinal();
		rtn[2]=connect_status.ordinal();
		rtn[3]=link_type.ordinal();

		return rtn;
	}

	/**
	 * Picks the carrier from the subscriber ID prefix; an unmatched prefix stays MC_UNKNOWN. Any
	 * exception during the lookup, including a null ID reaching startsWith, is logged and also
	 * leaves MC_UNKNOWN.
	 */
	private static MobileCarrier getProvidersName(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		MobileCarrier operator = MobileCarrier.MC_UNKNOWN;

		try {
			String IMSI = telephonyManager.getSubscriberId();
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				operator = MobileCarrier.MC_CHINA_MOBILE;
			} else if (IMSI.startsWith("46001")) {
				operator = MobileCarrier.MC_CHINA_UNICOM;
			} else if (IMSI.startsWith("46003")) {
				operator = MobileCarrier.MC_CHINA_TELCOM;
			}
		} catch (Exception e) {
			GNetTangLogger.info(e.getMessage());
		}
		return operator;
	}

	/**
	 * Looks up getProxy by reflection; returns null when the method does not exist, when no proxy
	 * is set, or when any step throws.
	 */
	private String[] getUserProxy() {
		try {
			// Use reflection to get the proxy of the active connection
			Method getIntent;
			ConnectivityManager connectivityManager;
			try {
				getIntent = ConnectivityManager.class.getMethod("getProxy");
			} catch (NoSuchMethodException e) {
				// no getProxy method available, just return null
				return null;
			}
			connectivityManager = (ConnectivityManager) weak_ctx_.get()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Object proxyProperties = getIntent.invoke(connectivityManager);
			if (null == proxyProperties) {
				return null;
			}
			return getUserProxy(proxyProperties);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the proxy's fields by reflection into [host, port as text, exclusion list]; a port of
	 * 8080 becomes "8080". Returns null when the host is null, whatever the other fields hold.
	 */
	private static String[] getUserProxy(Object o) throws Exception {
		String[] r = new String[3];
		Class<?> c = Class.forName("android.net.ProxyProperties");

		Method getHost = c.getMethod("getHost");
		Method getPort = c.getMethod("getPort");
		Method getExclList = c.getMethod("getExclusionList");

		r[0] = (String) getHost.invoke(o);
		r[1] = String.valueOf((Integer) getPort.invoke(o));
		r[2] = (String) getExclList.invoke(o);

		if (r[0] == null)
			return null;
		return r;
	}

	/**
	 * A receiver object is created only if none exists; it is registered on the Context passed in.
	 */
	private void registerConnectReceiver(Context ctx) {
		if (conn_receiver_ == null) {
			conn_receiver_ = new ConnectReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		ctx.registerReceiver(conn_receiver_, filter);
	}

	private void unRegisterConnectReceiver() {
		// Unregisters only while the Context is still reachable and a receiver exists; otherwise
		// nothing changes.
		if (weak_ctx_.get() != null && conn_receiver_ != null) {
			weak_ctx_.get().unregisterReceiver(conn_receiver_);
			conn_receiver_ = null;
		}
	}

	public int initialize(Context ctx) {
		// The Context must be stored before registering, since the receiver reads weak_ctx_ on
		// each broadcast; the result is 0 because weak_ctx_ is assigned here.
		weak_ctx_ = new WeakReference<Context>(ctx);
		registerConnectReceiver(ctx);

		initTM();

		return weak_ctx_ == null ? -1 : 0;
	}

	public void close() {
		// Must run before weak_ctx_ is cleared, as unregistering needs the stored Context.
		unRegisterConnectReceiver();
		weak_ctx_ = null;
		instance_ = null;
		freeTM();
	}

	/**
	 * Bridges the receiver to the native callback by spreading the four-slot array into its
	 * arguments.
	 */
	private void connectChanged(Context ctx) {
		int[] inf = getNetworkInfo(ctx);
		connectChanged(inf[0], inf[1], inf[2], inf[3]);
	}

	/**
	 * The caller's array needs at least four slots; they are filled in the order carrier, type,
	 * status, link.
	 */
	public void getNetworkInfo(int[] rtn) {
		int[] inf = getNetworkInfo(weak_ctx_.get());
		rtn[0] = inf[0];
		rtn[1] = inf[1];
		rtn[2] = inf[2];
		rtn[3] = inf[3];
	}

	/**
	 * The caller's array needs three slots and is left untouched when no proxy is found.
	 */
	public void getUserProxy(String[] rtn) {
		String[] arr = getUserProxy();
		if (arr != null) {
			rtn[0] = arr[0];
			rtn[1] = arr[1];
			rtn[2] = arr[2];
		}
	}
	
}
