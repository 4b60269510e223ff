package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (a GPS device and Baidu's servers, not rebuilt): it
 * hands on to android.location.LocationManager's GPS provider at the option's scan span, and gives
 * each fix, with the address line that Geocoder finds for it, to every registered listener. Without
 * the location permission it gives no fixes.
 */
public class LocationClient implements LocationListener {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A scan span of 0 here asks for every GPS update. The Baidu SDK takes a span of 0, or any
        // span under 1000 ms, to mean a single fix.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                this, Looper.getMainLooper());
    }

    public void stop() {
        locationManager().removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation fix = new BDLocation(location, describe(location));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String describe(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
