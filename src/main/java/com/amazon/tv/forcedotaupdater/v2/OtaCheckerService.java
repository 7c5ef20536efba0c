/*
 * Android service that starts one update check as soon as it is created. It wires an OTA
 * controller, a helper, a retryable checker, a notification manager and a metrics factory into an
 * OtaChecker. When the checker reports any outcome through onOtaCheckComplete, the service stops
 * itself, and onDestroy then closes the controller.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.OTAController;

/**
 * Service to fetch list of available updates.
 * The job of the service is to fetch the updates and record metrics.
 */
public class OtaCheckerService extends Service implements OtaChecker.OtaCheckCompleteCallback {

    private static final String TAG = "FOTA-OtaCheckerService";

    /**
     * Assigned in checkForUpdates and closed in onDestroy; the null check there covers destruction
     * before it was assigned.
     */
    private OTAController mOtaController;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "About to check for updates");
        // The check is started here, so it runs once for each creation of the service.
        checkForUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mOtaController != null) {
            mOtaController.close();
        }
    }

    private void checkForUpdates() {
        mOtaController = new OTAController(this);
        final boolean forcedUpdatesOnly = false;
        final OTAHelper helper = new OTAHelper(this.getResources());
        final RetryableOtaChecker retryableOtaChecker = new RetryableOtaChecker(
                mOtaController,
                helper,
                forcedUpdatesOnly);

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final OtaNotificationManager otaNotificationManager = new OtaNotificationManager(this, notificationManager);
        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(getApplicationContext());
        final OtaChecker otaChecker = new OtaChecker(retryableOtaChecker, metricsFactory, otaNotificationManager, this);
        otaChecker.notifyUpdatesIfPresent();
    }

    @Override
    public void onOtaCheckComplete() {
        Log.i(TAG, "Stopping service.");
        // Reached after any of the three check outcomes, so the service ends whether updates were
        // found, none were found, or the check failed.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs when it is
        // started.
        return null;
    }
}
