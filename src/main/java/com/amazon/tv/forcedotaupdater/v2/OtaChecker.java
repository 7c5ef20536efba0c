/*
 * Runs one update check through a retryable checker and turns the result into a notification, a
 * completion signal and a metric. notifyUpdatesIfPresent registers this object as the result
 * callback and then starts the check. Each of the three outcome callbacks calls the completion
 * callback and then records a single counter on one shared metric event.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.UpdateManifest;

import java.util.List;

public class OtaChecker implements CheckOtaAvailabilityTask.OtaAvailabilityResultCallback {

    private static final String TAG = "FOTA-OtaChckrSrvceImpl";

    private final RetryableOtaChecker mRetryableOtaChecker;
    private final MetricsFactory mMetricsFactory;
    private final MetricEvent mMetricEvent;

    private final OtaCheckCompleteCallback mOtaCheckCompleteCallback;

    private OtaNotificationManager mOtaNotificationManager;

    public OtaChecker(final RetryableOtaChecker retryableOtaChecker,
                      final MetricsFactory metricsFactory,
                      final OtaNotificationManager otaNotificationManager,
                      final OtaCheckCompleteCallback otaCheckCompleteCallback) {
        mRetryableOtaChecker = retryableOtaChecker;
        mMetricsFactory = metricsFactory;
        mOtaNotificationManager = otaNotificationManager;
        mOtaCheckCompleteCallback = otaCheckCompleteCallback;
        // Created once per checker and reused by every outcome callback, so a check's result is
        // counted on this concurrent event under the updater's metric source.
        mMetricEvent = mMetricsFactory.createConcurrentMetricEvent(MetricsConstants.METRIC_SOURCE_FOTA,
                MetricsConstants.OTA_CHECKER_SERVICE);
    }

    public void notifyUpdatesIfPresent() {
        // Registered first so that this object is the callback in place when the check starts and
        // reports its result.
        mRetryableOtaChecker.setResultCallback(this);
        mRetryableOtaChecker.performOtaCheck(mMetricEvent);
    }

    @Override
    public void onOtaAvailable(List<UpdateManifest> updateManifests, boolean updatesAlreadyDownloaded) {
        Log.i(TAG, "Found some updates that can be installed");
        // Only this outcome posts the notification; the no-update and failure paths just finish
        // and count. The manifest list and the already-downloaded flag are not read here.
        mOtaNotificationManager.showOtaNotification();

        // Completion is signalled before the metric is recorded; for the service this is the point
        // where it stops itself.
        mOtaCheckCompleteCallback.onOtaCheckComplete();

        mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_UPDATE_FOUND, 1);
        mMetricsFactory.record(mMetricEvent);
    }

    @Override
    public void onNoUpdatesFound() {
        Log.i(TAG, "No updates found.");

        mOtaCheckCompleteCallback.onOtaCheckComplete();

        mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_NO_UPDATE, 1);
        mMetricsFactory.record(mMetricEvent);
    }

    @Override
    public void onFailedToGetUpdates(final String reason) {
        // The reason is only logged; the metric records just a failure count of 1, not the reason
        // text.
        Log.w(TAG, "Failed to fetch updates. Reason=" + reason);

        mOtaCheckCompleteCallback.onOtaCheckComplete();

        mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_FAILED_OTA_CHECK, 1);
        mMetricsFactory.record(mMetricEvent);
    }

    interface OtaCheckCompleteCallback {
        void onOtaCheckComplete();
    }
}
