package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's reason to hold back an install, with how much it blocks.
 */
public class OTAInstallWaitReason {

    public enum Severity {
        VisibleInstallBlocker
    }

    private final Severity mSeverity;

    public OTAInstallWaitReason(Severity severity) {
        mSeverity = severity;
    }

    public Severity getSeverity() {
        return mSeverity;
    }
}
