/*
 * Asks for fine and coarse location permission, then runs continuous high-accuracy AMap
 * positioning until one fix succeeds or too many fail. It reports through a callback and stores
 * the city and coordinates as JSON in Settings. Granted permission starts a new client per
 * request. The stored bean is read back through getLocationBean or getLocationBeanString.
 */
package com.zalviren.goods.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.module.main.bean.LocationBean;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * Enum with one constant, used as the single shared instance.
 */
public enum LocationHelper{
    INSTANCE;

    /**
     * Settings key for the last successful fix, kept as JSON.
     */
    private static final String CURRENT_LOCATION = "current_location";
    /**
     * Returns right away; results arrive later through calBack, and nothing is reported when
     * permission is denied.
     */
    public void getLocation(final Context context, final OnLocationCalBack calBack){
        AndPermission.with(context)
                .requestCode(300)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(context, rationale).show();
                    }
                }).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // One-element array so the listener lambda can change the failure count; each
                // client started here has its own count.
                final int[] errorCount = {0};
                final AMapLocationClient mLocationClient = new AMapLocationClient(MainApplication.getAppContext());
                mLocationClient.setLocationListener(aMapLocation -> {
                    if (null != aMapLocation) {
                        if (aMapLocation.getErrorCode() == 0) {
                            // Stopped on the first good fix because the client runs in continuous
                            // mode.
                            mLocationClient.stopLocation();
                            LogUtil.e("devlog","定位成功："+aMapLocation.getLatitude()+"-"+aMapLocation.getLongitude()+"-"+aMapLocation.getProvince()+"-"+aMapLocation.getCity()+"-"+aMapLocation.getDistrict()+"-"+aMapLocation.getAddress());
                            calBack.onLocationSuccess(aMapLocation.getLatitude(),aMapLocation.getLongitude(),aMapLocation.getProvince(),aMapLocation.getCity(),aMapLocation.getDistrict(),aMapLocation.getAddress());
                            LocationBean locationBean = new LocationBean();
                            locationBean.setCity(aMapLocation.getCity());
                            locationBean.setLat((float)aMapLocation.getLatitude());
                            locationBean.setLot((float)aMapLocation.getLongitude());
                            // Lat and lon are narrowed from double to float before storing, so
                            // precision is lost in the saved copy.
                            saveLocationBean(locationBean);

                        } else {
                            errorCount[0] = errorCount[0] +1;
                            // Gives up on the sixth failed fix; with the 1000 ms interval that is
                            // about six seconds of failures.
                            if(errorCount[0] >5){
                                mLocationClient.stopLocation();
                                calBack.onLocationFail("高德定位失败,"+aMapLocation.getErrorCode()+"-"+aMapLocation.getErrorInfo());
                            }
                            // Every failure is logged, including the ones before the limit.
                            LogUtil.e("devlog","高德定位失败, ErrCode:"+ aMapLocation.getErrorCode() + ", errInfo:"+ aMapLocation.getErrorInfo());
                        }
                    }
                });
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置高精度定位模式
                // Continuous mode lets failed fixes be retried each interval, which the failure
                // count depends on.
                option.setOnceLocation(false);//持续定位
                option.setInterval(1000);
                option.setNeedAddress(true);//返回逆地理地址信息
                mLocationClient.setLocationOption(option);
                mLocationClient.startLocation();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                ToastUtil.showToast(context,"权限申请失败");
                // Casts context to Activity, so callers must pass an Activity here or this throws
                // ClassCastException.
                AndPermission.defaultSettingDialog((Activity)context, 400).show();
            }
        }).start();

    }
    public void saveLocationBean(LocationBean locationBean){
        Settings.setString(CURRENT_LOCATION,GsonUtils.serializedToJson(locationBean));
    }

    public String getLocationBeanString(){
        // Empty string when no fix has ever been saved.
        return Settings.getString(CURRENT_LOCATION,"");
    }

    public LocationBean getLocationBean(){
        LocationBean bean = GsonUtils.jsonToBean(Settings.getString(CURRENT_LOCATION,""),LocationBean.class);
        // Falls back to an empty bean, so callers never get null.
        return bean == null?new LocationBean():bean;
    }




    public interface OnLocationCalBack{
        void onLocationSuccess(double lat, double lng, String province, String city, String district, String address);
        void onLocationFail(String error);
    }
}
