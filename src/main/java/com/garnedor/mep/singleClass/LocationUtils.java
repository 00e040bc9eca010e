package com.garnedor.mep.singleClass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位工具: the last known location of a provider, and listening for new fixes, through Android's
 * LocationManager. The callers ask for the location permissions first.
 */
@SuppressLint("MissingPermission")
public class LocationUtils {

    public interface ILocationListener {
        void onSuccessLocation(Location location);
    }

    /**
     * GPS的最后位置; null when GPS is off or has no fix yet.
     */
    public static Location getGPSLocation(Context context) {
        LocationManager manager = getLocationManager(context);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    /**
     * 网络定位的最后位置; null when network location is off or has no fix yet.
     */
    public static Location getNetWorkLocation(Context context) {
        LocationManager manager = getLocationManager(context);
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /**
     * The last location of the enabled provider that best meets criteria; null when there is none.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager manager = getLocationManager(context);
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null) {
            return null;
        }
        return manager.getLastKnownLocation(provider);
    }

    /**
     * Asks provider for a single new fix and hands it to locationListener on the calling thread's
     * looper; the listener is dropped after that fix.
     */
    public static void addLocationListener(Context context, String provider, final ILocationListener locationListener) {
        LocationManager manager = getLocationManager(context);
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (locationListener != null) {
                    locationListener.onSuccessLocation(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
