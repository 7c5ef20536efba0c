/*
 * Event interface; the shown ConnectivityManager stub calls only onConnectedDevicesList and
 * onVersionUpdated.
 */
package com.amazon.connectivitymanager;

import java.util.List;

/**
 * Stand-in for the remote-control connectivity service's event callback.
 */
public interface ConnectivityEventCallback {
    void onScanComplete(int[] deviceTypes, List<RemoteDevice> devices);

    void onDeviceAdded(RemoteDevice device);

    void onDeviceDeleted(RemoteDevice device);

    void onBatteryLevelChange(RemoteDevice device, int level);

    void onPairStateChanged(RemoteDevice device, int pairState);

    void onConnectStateChanged(RemoteDevice device, int connectState);

    void onHeadphonePlugged(RemoteDevice device, boolean plugged);

    void onVersionUpdated(RemoteDevice device, int version);

    void onRemoteUpdateStarted(RemoteDevice device, boolean started);

    void onRemoteWipeComplete();

    void onConnectedDevicesList(int[] deviceTypes, List<RemoteDevice> devices);
}
