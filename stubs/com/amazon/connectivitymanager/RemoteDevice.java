package com.amazon.connectivitymanager;

/**
 * Stand-in for a remote control known to the connectivity service: its address, the firmware
 * version it runs and the newest firmware version available for it.
 */
public class RemoteDevice {
    private final String mAddress;
    private final int mVersion;
    private final int mAvailableVersion;

    public RemoteDevice(String address, int version, int availableVersion) {
        mAddress = address;
        mVersion = version;
        mAvailableVersion = availableVersion;
    }

    int getVersion() {
        return mVersion;
    }

    int getAvailableVersion() {
        return mAvailableVersion;
    }

    @Override
    public String toString() {
        return "RemoteDevice{" + mAddress + ", version=" + mVersion + "}";
    }
}
