package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's single update of a package inside a manifest. Its state is
 * moved by OTAController.
 */
public class Update {
    private final String mPackageName;
    private final UpdateType mUpdateType;
    private final boolean mForceInstall;
    private UpdateState mState;

    public Update(String packageName, UpdateType updateType, boolean forceInstall, UpdateState state) {
        mPackageName = packageName;
        mUpdateType = updateType;
        mForceInstall = forceInstall;
        mState = state;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public UpdateType getUpdateType() {
        return mUpdateType;
    }

    public boolean shouldForceInstall() {
        return mForceInstall;
    }

    public synchronized UpdateState getState() {
        return mState;
    }

    synchronized void setState(UpdateState state) {
        mState = state;
    }

    @Override
    public String toString() {
        return mPackageName + "(" + mUpdateType + ", " + getState() + ")";
    }
}
