/*
 * Turns the device's network-based location into a city and locality pair and hands it to a
 * callback. getLocation stores the callback and checks that the network provider is on. It then
 * geocodes the last known fix at once, if there is one, and registers for updates; each update is
 * geocoded again on a new thread. The listener and getAddress share the callback field, so a later
 * getLocation call sends all pending and future results to the newest callback. Results and errors
 * may arrive on background threads.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garretra.kshare.utils.ULog;

import java.util.List;
import java.util.Locale;

@Deprecated
public class LocationUtil {
    LocationManager myLocationManager;
    /**
     * A null fix is reported as CODE_NO_ADDR and a disabled provider as CODE_NO_PROVIDER; status
     * and enable events are only logged.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ULog.out("onLocationChanged:" + location);
            if (location != null) {
                ULog.out(location.toString());
                // Geocoding runs on a fresh thread because Geocoder lookups block while they
                // fetch.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        getAddress(location);
                    }
                }).start();
            } else {
                if (callBack != null) {
                    callBack.onError(LocationCallBack.CODE_NO_ADDR);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            ULog.out("onStatusChanged:" + provider + "," + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            ULog.out("onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            ULog.out("onProviderDisabled");
            if (callBack != null) {
                callBack.onError(LocationCallBack.CODE_NO_PROVIDER);
            }
        }
    };
    private Context context;

    private static LocationUtil instance;

    /**
     * The context given first is kept for the life of the single instance; later contexts are
     * ignored.
     */
    public static LocationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtil(context);
        }

        return instance;
    }

    LocationCallBack callBack;

    public LocationUtil(Context context) {
        this.context = context;
        myLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private List<Address> getAddress(Location location) {
        List<Address> addresses = null;
        String address = "";
        String cityName = "";
        try {
            if (location != null) {
                Geocoder gc = new Geocoder(context, Locale.getDefault());
                // At most one address is requested.
                addresses = gc.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);

            }
            ULog.out(addresses.toString());
            // With no result, onComplete still fires, with both strings empty.
            if (addresses != null && addresses.size() > 0) {

                address = addresses.get(0).getLocality();
                cityName = addresses.get(0).getAdminArea();

            }
            if (callBack != null) {
                // The admin area is passed as city and the locality as addr.
                callBack.onComplete(cityName, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onError(LocationCallBack.CODE_NO_ADDR);
            }
        }

        return addresses;
    }


    /**
     * Call this from a thread with a Looper, because requestLocationUpdates with a plain listener
     * delivers on the calling thread's looper.
     */
    public void getLocation(LocationCallBack callBack) {
        this.callBack = callBack;
        LocationManager myLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = myLocationManager.getAllProviders();
        StringBuilder sb = new StringBuilder();
        for (String str : allProviders) {
            sb.append(str + ",");
        }
        ULog.out("allProviders:" + sb);

        boolean isNetwork = myLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With the network provider off, the error is reported and no updates are requested.
        if (!isNetwork) {
            if (callBack != null) {
                callBack.onError(LocationCallBack.CODE_NO_PROVIDER);
            }
            return;
        }
        Location location = myLocationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// 获取上次位置

        if (callBack != null && location != null) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    getAddress(location);
                }
            }).start();

        }

        ULog.out("!!!provider:" + LocationManager.NETWORK_PROVIDER);
        // Updates are asked for no more often than every 1000 ms and only after a move of 500 m,
        // and each one goes through locationListener.
        myLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 1000, 500, locationListener);


    }

    public interface LocationCallBack {
        public static final int CODE_NO_PROVIDER = 0;
        public static final int CODE_NO_ADDR = 1;

        void onError(int errorCode);

        void onComplete(String city, String addr);
    }
}
