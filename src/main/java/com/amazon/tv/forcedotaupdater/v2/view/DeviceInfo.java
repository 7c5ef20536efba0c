/*
 * Resolves the device model into a DeviceType on first request and caches it in a single shared
 * instance. Later calls return the cached value without reading Build.MODEL again. Any model that
 * matches none of the listed codes resolves to BUELLER.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

import amazon.os.Build;

import android.util.Log;

class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceType mDeviceType;

    DeviceType getDeviceType() {
        if (mDeviceType == null) {
            mDeviceType = DeviceType.getDeviceTypeForModel(Build.MODEL);
        }
        return mDeviceType;
    }

    public enum DeviceType {
        DEVICE_148("AFTM"),
        BUELLER("AFTB"),
        TANK("AFTT");

        private final String mDeviceModel;

        DeviceType(final String deviceModel) {
            this.mDeviceModel = deviceModel;
        }

        /**
         * Matching is exact and case-sensitive. A null model matches nothing, because equals(null)
         * is false, so it also falls back to BUELLER.
         */
        private static DeviceType getDeviceTypeForModel(final String model) {
            for (DeviceType deviceType : DeviceType.values()) {
                if (deviceType.getDeviceModel().equals(model)) {
                    return deviceType;
                }
            }
            Log.w(TAG, "Device Type is unknown; Falling back to Bueller.");
            // bueller logo by default
            return BUELLER;
        }

        private String getDeviceModel() {
            return mDeviceModel;
        }
    }
}
