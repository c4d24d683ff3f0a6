/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose positions need a GPS device and AMap's servers: it
 * hands on to Android's own LocationManager (the last known position) and Geocoder (province, city, district, address).
 * Reports come on the main thread every interval until stopped, or once.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (option.onceLocation) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            location.errorInfo = "缺少定位权限";
            return location;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location known = null;
        // The newest last-known fix across the enabled providers is reported, and no fresh fix is
        // ever requested; with no earlier fix this gives failure, where the AMap SDK would go on
        // to locate.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (known == null || last.getTime() > known.getTime())) {
                known = last;
            }
        }
        if (known == null) {
            location.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            location.errorInfo = "定位失败，没有已知位置";
            return location;
        }
        location.latitude = known.getLatitude();
        location.longitude = known.getLongitude();
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(known.getLatitude(), known.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                    location.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                }
            } catch (IOException e) {
                location.errorInfo = "逆地理编码失败: " + e.getMessage();
            }
        }
        return location;
    }
}
