package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's states of a manifest or an update.
 */
public enum UpdateState {
    Pending,
    Downloading,
    DownloadPaused,
    Downloaded,
    Installing,
    InstallPendingReboot,
    Installed,
    Complete,
    Failed,
    Deduped,
    Unknown
}
