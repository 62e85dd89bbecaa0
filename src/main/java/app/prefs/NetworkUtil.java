/*
 * Sorts the active connection into one of three codes with getNetworkType, and getNetworkStatus
 * maps that code to a display text. Both methods read the system connectivity service on each call
 * and cache nothing.
 */
package app.prefs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtil {

  public static int NETWORK_WIFI = 1;

  public static int NETWORK_MOBILE = 2;

  public static int NETWORK_NONE = 0;

  public static String wifiStatusText = "Wifi enabled";

  public static String mobileStatusText = "Mobile data enabled";

  public static String noConnectionText = "Not connected to Internet";

  public static int getNetworkType(Context context) {
      int networkStatus = NETWORK_NONE;
      ConnectivityManager cm = (ConnectivityManager)
              context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Null when no network is active, and the method then returns NETWORK_NONE.
      NetworkInfo net = cm.getActiveNetworkInfo();
      if (net != null) {
          int type = net.getType();
          if (type == ConnectivityManager.TYPE_WIFI) {
              networkStatus = NETWORK_WIFI;
          } else if (type == ConnectivityManager.TYPE_MOBILE) {
              networkStatus = NETWORK_MOBILE;
          } else if(type == ConnectivityManager.TYPE_BLUETOOTH){
              networkStatus = NETWORK_MOBILE;
          }
      }
      return networkStatus;
  }

  public static String getNetworkStatus(Context context) {
      int conn = getNetworkType(context);
      // Each of the three codes maps to its text; the null start is returned only for a code
      // outside those three.
      String status = null;
      if (conn == NetworkUtil.NETWORK_WIFI) {
          status = NetworkUtil.wifiStatusText;
      } else if (conn == NetworkUtil.NETWORK_MOBILE) {
          status = NetworkUtil.mobileStatusText;
      } else if (conn == NetworkUtil.NETWORK_NONE) {
          status = NetworkUtil.noConnectionText;
      }
      return status;
  }

}
