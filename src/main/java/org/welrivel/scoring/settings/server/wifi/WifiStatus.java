/*
 * Decides whether Wi-Fi networking can be used. It first asks WifiManager whether Wi-Fi is enabled
 * or the device hotspot is active. Failing that, it shows an error toast and falls back to
 * ConnectivityManager, which requires a connected active network of Wi-Fi type.
 */
package org.welrivel.scoring.settings.server.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import org.welrivel.scoring.ui.ToastHandler;
import org.welrivel.tkd.scoring.referee.R;

public class WifiStatus {
  public static boolean isWifiAvailable(final Context context) {

    try {
      WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifi.isWifiEnabled() || isWifiApActive(wifi)){
        return true;
      } 
      // Shown when neither check passes; the method still goes on to the connectivity check, which
      // can show a second toast.
      ToastHandler.getInstance().show(context, R.string.wifi_connection_error,
          Toast.LENGTH_LONG);
    } catch (Exception e) {
      // Errors are only logged, and the connectivity fallback decides the result.
      Log.e("WifiStatus", "Wifi error", e);
    }
    ConnectivityManager conn = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = conn.getActiveNetworkInfo();
    boolean available = true;
    if (info == null) {
      Toast.makeText(context, R.string.wifi_connection_error, Toast.LENGTH_LONG)
          .show();
      available = false;
    } else {
      available = info.isConnected();
      // A connected network of any non-Wi-Fi type, such as mobile data, still gives false.
      available = (info.getType() == ConnectivityManager.TYPE_WIFI) && available;
    }

    return available;
  }

  private static boolean isWifiApActive(WifiManager wifi) {
    int state = getWifiApState(wifi);
    return ((WifiManager.WIFI_STATE_ENABLED == state) || (13 == state));
  }

  private static int getWifiApState(WifiManager wifi) {
    int state = -1;

    try {
      // Looked up by name at runtime; any failure in lookup or invoke leaves -1, which
      // isWifiApActive treats as inactive.
      Method getWifiApStateMethod = wifi.getClass().getMethod("getWifiApState");
      state = (Integer) getWifiApStateMethod.invoke(wifi);
      Log.d("WifiAP", "getWifiAPState.state " + state);
    } catch (Exception e) {
      // state stays -1 when the hidden method is unavailable
    }

    return state;
  }
}
