/*
 * Holds a network kind, proxy type, proxy host, port and credentials as public mutable fields,
 * with constants for the kind and proxy type codes.
 */
package com.sellelor.uc.biz.conf;

public class NetworkProxyInfo {
	/**
	 * The non-zero kind codes 1, 2, 4, 8 and 16 are each a single distinct bit.
	 */
	public static final int MOBILENETWORKKIND_UNKNOW	= 0;
	public static final int MOBILENETWORKKIND_DISABLED	= 1;
	public static final int MOBILENETWORKKIND_WIFI	= 2;
	public static final int MOBILENETWORKKIND_2G	= 4;
	public static final int MOBILENETWORKKIND_3G	= 8;
	public static final int MOBILENETWORKKIND_4G	= 16;
	
	/**
	 * Proxy type codes run from 0 to 3, with 0 meaning unknown.
	 */
	public static final int MOBILENETWORKPROXYTYPE_UNKNOW	= 0;
    public static final int MOBILENETWORKPROXYTYPE_HTTP = 1;
    public static final int MOBILENETWORKPROXYTYPE_SOCKS4 = 2;
    public static final int MOBILENETWORKPROXYTYPE_SOCKS5 = 3;
	
    public int menNetworkType;
	public int menNetworkProxyType;
	public String mszProxyServer;
	public int mnProxyPort;
	public String mszProxyUserName;
	public String mszProxyPassWord;
	
	public NetworkProxyInfo(){}
	
	/**
	 * The parameter order puts the port before the server, unlike the field order, so callers must
	 * pass the int port third.
	 */
	public NetworkProxyInfo(int menNetworkType, int menNetworkProxyType,
			int mnProxyPort, String mszProxyServer, String mszProxyUserName,
			String mszProxyPassWord) {
		super();
		this.menNetworkType = menNetworkType;
		this.menNetworkProxyType = menNetworkProxyType;
		this.mnProxyPort = mnProxyPort;
		this.mszProxyServer = mszProxyServer;
		this.mszProxyUserName = mszProxyUserName;
		this.mszProxyPassWord = mszProxyPassWord;
	}
	
	/**
	 * Static factory with the same argument order as the constructor; it builds a new instance on
	 * each call.
	 */
	public static  NetworkProxyInfo getNetworkProxyInfo(int menNetworkType, int menNetworkProxyType,
			int mnProxyPort, String mszProxyServer, String mszProxyUserName,
			String mszProxyPassWord){
	    return new NetworkProxyInfo(menNetworkType, menNetworkProxyType,
	            mnProxyPort, mszProxyServer, mszProxyUserName,
	            mszProxyPassWord);
	}

    @Override
    public String toString() {
        // Lists all six fields, the user name and password included.
        return "NetworkProxyInfo [menNetworkType=" + menNetworkType
                + ", menNetworkProxyType=" + menNetworkProxyType
                + ", mszProxyServer=" + mszProxyServer + ", mnProxyPort="
                + mnProxyPort + ", mszProxyUserName=" + mszProxyUserName
                + ", mszProxyPassWord=" + mszProxyPassWord + "]";
    }
}
