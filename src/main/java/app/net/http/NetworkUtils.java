/*
 * Reads network state from Android system services and keeps a cached classification in two static
 * fields. updateNetworkType sets networkType to 0 for no network, 1 for unknown, 2, 3 or 4 by
 * mobile radio type and 5 for Wi-Fi, with a matching networkName. isNetworkAvailable and is2G read
 * that cache, so they reflect only the last update, while isNetworkConnected(true) queries
 * ConnectivityManager directly. A MAC address string and a proxy URL are also built here.
 */
package app.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brasaNex.platform.tools.AppLogs;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import app.core.base.AppContext;
import app.util.StringUtils;

public class NetworkUtils {
	public static String getMacAddress(){
		// On M and later the address comes from NetworkInterface, and only the interface named
		// wlan0 is returned; with no such interface or on a SocketException the result is "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface networkInterface = interfaces.nextElement();
					byte[] addr = networkInterface.getHardwareAddress();
					if (addr == null || addr.length == 0) {
						continue;
					}
					StringBuilder buf = new StringBuilder();
					for (byte b : addr) {
						// Each byte becomes two uppercase hex digits and a colon, and the trailing
						// colon is then removed; for example, bytes 0x0A and 0xFF give "0A:FF".
						buf.append(String.format("%02X:", b));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					String mac = buf.toString();
					if (networkInterface.getName().equals("wlan0")) {
						return mac;
					}
				}
			} catch (SocketException e) {
			}
			return "";
		}
		else {
			String mac = "";
			try {
				// Before M the Wi-Fi manager's connection info supplies the address; a null result
				// or an exception gives "".
				mac = ((WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				if (mac != null) {
					return mac;
				}
			} catch (Exception e) {
				AppLogs.logException(e);
			}
			return "";
		}
	}

	/**
	 * Cached state that only updateNetworkType writes; 0 means no usable network.
	 */
	public static int networkType = 0;
	public static String networkName = "";
	public static boolean isNetworkAvailable() {
		return isNetworkConnected(false);
	}
	public static boolean is2G() {
        if (networkType == 2) {
            return true;
        }
		return false;
	}
	/**
	 * 获取网络情况类
	 *
	 * @return NetworkInfo
	 */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        NetworkInfo ni = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return ni;
    }


    public static void updateNetworkType() {
    	Context context = AppContext.getContext();
    	NetworkInfo info = getActiveNetworkInfo(context);
        // With no active or available network the cache resets to 0 and "".
        if (info == null || !info.isAvailable()) {
            networkName = "";
            networkType = 0;
            return;
        }
        try {
            int netType = -1;
            if (info != null) {
                // getSubtype holds the mobile radio type that is matched against TelephonyManager
                // constants below.
                netType = info.getSubtype();
            }
            // Only a connected network is classified; one that is neither Wi-Fi nor mobile, one
            // that is not yet connected, or an exception ends as "unknow" with type 1.
            if (info != null && info.isConnected()) {
                if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
                    networkName = "wifi";
                    networkType = 5;
                    return;
                } else if (info.getTypeName() != null && info.getTypeName().toLowerCase().contains("mobile")) {
                	switch (netType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						// 2G网络
						networkName = "2g";
						networkType = 2;
						return;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						// 3G网络
						networkName = "3g";
						networkType = 3;
						return;
					case TelephonyManager.NETWORK_TYPE_LTE:
					case 17:
					case 19:
						networkName = "4g";
						networkType = 4;
						return;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					default:
						networkName = "unknow";
						networkType = 1;
						return;
					}
                }
            }
        } catch (Exception e) {
        }
        networkName = "unknow";
		networkType = 1;
        return;
    }
    
	/**
	 * 检查网络是否可用
	 */
    public static boolean isNetworkConnected(boolean detail) {
        // Without detail, any cached type other than 0 answers true with no system call, so the
        // answer can lag the real state until updateNetworkType runs again.
        if ((!detail) && (networkType != 0)) {
            return true;
        }
        try {
        	Context context = AppContext.getContext();
    		if (context == null) {
    			return false;
    		}
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
    		if (ni == null || !ni.isAvailable()) {
    			return false;
    		}
            // With detail, an available network must also be connected and in state CONNECTED or
            // CONNECTING; without detail, availability alone is enough.
            if (detail) {
	    		if (ni != null && ni.isConnected()) {
	                if (NetworkInfo.State.CONNECTED.equals(ni.getState())) {
	                    return true;
	                } else if (NetworkInfo.State.CONNECTING.equals(ni.getState())) {
	                    return true;
	                }
                }
	            return false;
            }
            // 判断是否有网络
        	return true;
        } catch (Exception e) {
			AppLogs.logException(e);
        }
        return false;
    }
    public static String getProxyUrl() {
        try {
            if (!StringUtils.isEmpty(Proxy.getDefaultHost()) && Proxy.getDefaultPort() >= 0) {
                return (new StringBuilder("http://")).append(Proxy.getDefaultHost()).append(":").append(Proxy.getDefaultPort()).toString();
            }
        } catch (Exception exception) {
        }
        if ("ctwap".equals(networkName)) {
            return "http://10.0.0.200:80";
        }
        return "http://10.0.0.172:80";
    }

}
