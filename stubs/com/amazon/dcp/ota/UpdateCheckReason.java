package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's reason given with an update check.
 */
public enum UpdateCheckReason {
    Unscheduled
}
