/*
 * Tells the players whether the device has a connected active network.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state checks of the players. */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        // False for a null context, a missing ConnectivityManager or no active network.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
