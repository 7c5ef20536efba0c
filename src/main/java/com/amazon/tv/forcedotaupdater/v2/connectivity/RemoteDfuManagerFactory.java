package com.amazon.tv.forcedotaupdater.v2.connectivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class RemoteDfuManagerFactory {
    private static final String TAG = "FOTA-ConnManagerFactory";
    private static final String FEATURE_DFU_ENABLED = "com.amazon.oobe.dfu.enabled";

    private RemoteDfuManagerFactory() {
        // Not used
    }

    /**
     * Chooses the appropriate instance of remote dfu manager depending on SDK options.
     * Checks whether Remote DFU feature is available and then returns either {@link com.amazon.tv.forcedotaupdater.v2.connectivity.ConnectivityControllerManager} or
     * {@link ControllerProviderManager}.
     *
     * @param context
     * @return Instance of {@link IRemoteDfuManager} will be returned in case Remote DFU feature is available, otherwise null.
     */
    public static IRemoteDfuManager getRemoteDfuManager(Context context) {
        if (!isRemoteDfuEnabled(context)) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Log.i(TAG, "Picking ConnectivityController");
            return new ConnectivityControllerManager(context);
        } else {
            Log.i(TAG, "Picking ControllerManager");
            return new ControllerProviderManager(context);
        }
    }

    private static boolean isRemoteDfuEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(FEATURE_DFU_ENABLED);
    }
}
