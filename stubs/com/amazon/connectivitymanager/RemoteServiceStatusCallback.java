package com.amazon.connectivitymanager;

/**
 * Stand-in for the remote-control connectivity service's connection callback.
 */
public interface RemoteServiceStatusCallback {
    void onRemoteServiceConnected(boolean isConnected);
}
