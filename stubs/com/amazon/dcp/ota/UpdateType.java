package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's update type: what an update replaces.
 */
public enum UpdateType {
    App,
    OS
}
