/* Stand-in for AMap location (see AMapLocationClient): receives each position report. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
