/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (served only by Baidu). It locates with
 * Android's own LocationManager (last known fix of the GPS, network or passive provider) and, when the option asks
 * for an address, Android's Geocoder; each found location goes to the listeners on the main thread. After start,
 * a scan span of 1000 ms or more repeats the request at that interval until stop.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private volatile BDLocation lastLocation;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        if (option.scanSpan >= 1000) handler.postDelayed(scan, option.scanSpan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public void requestLocation() {
        if (!started) return;
        final LocationClientOption request = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation found = locate(request);
                if (found == null) return;
                lastLocation = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(found);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private BDLocation locate(LocationClientOption request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        String[] providers = request.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider: try the next.
            }
        }
        if (best == null) return null;
        String address = null;
        if (request.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) text.append(a.getAddressLine(i));
                    address = text.toString();
                }
            } catch (Exception e) {
                // Geocoder service unavailable: the location has no address.
            }
        }
        return new BDLocation(address);
    }
}
