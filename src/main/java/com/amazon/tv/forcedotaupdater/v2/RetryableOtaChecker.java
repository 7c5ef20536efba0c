/*
 * Checks for OTA updates and retries on failure, doubling the delay each time. performOtaCheck
 * starts a CheckOtaAvailabilityTask that reports back to this object. Results with updates or with
 * no updates go straight to the callback given to setResultCallback. Each failure uses up one of
 * the remaining tries; if any are left, another performOtaCheck is scheduled on the main looper
 * with the same metric event. The try count and the delay are changed only on failure and never
 * reset, so one instance covers one sequence of checks.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;

import java.util.List;

/**
 * Retries the checkOtaAvailability network call with retry and exponential delay.
 *
 * Up to MAX_RETRY_CHECK attempts in total are made to check for updates, a new attempt being
 * scheduled only if the previous one failed. The delay between each attempt starts at
 * RETRY_CHECK_DELAY_MS then doubles with each attempt.
 */
public class RetryableOtaChecker implements
        CheckOtaAvailabilityTask.OtaAvailabilityResultCallback {

    private static final String TAG = "FOTA-RetryableOtaCheck";

    private final OTAController mOtaController;

    private final boolean mForcedUpdatesOnly;

    private CheckOtaAvailabilityTask.OtaAvailabilityResultCallback mResultCallback;

    private final OTAHelper mOtaHelper;

    private static final int MAX_RETRY_CHECK = 3;

    /**
     * Tries still left. The logged attempt number is MAX_RETRY_CHECK minus this plus one, so 3
     * left logs attempt#1.
     */
    private int mRetryCheckCount = MAX_RETRY_CHECK;

    private static final int RETRY_CHECK_DELAY_MS = 1000;

    /**
     * Delay before the next retry. It doubles after each retry is scheduled, so the retries wait
     * 1000 ms and then 2000 ms.
     */
    private int mRetryDelayMs = RETRY_CHECK_DELAY_MS;

    private MetricEvent mMetricEvent;

    private Handler mHandler;

    public RetryableOtaChecker(OTAController otaController, OTAHelper otaHelper,
            boolean forcedUpdatesOnly) {
        mOtaController = otaController;
        mOtaHelper = otaHelper;
        mForcedUpdatesOnly = forcedUpdatesOnly;
    }

    public void setResultCallback(CheckOtaAvailabilityTask.OtaAvailabilityResultCallback callback) {
        mResultCallback = callback;
    }

    public void performOtaCheck(MetricEvent metricEvent) {
        mMetricEvent = metricEvent;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Attempting to check for OTA updates: attempt#"
                    + (MAX_RETRY_CHECK - mRetryCheckCount + 1));
        }
        // Counted on every try, retries included, because each retry passes the stored event back
        // in.
        metricEvent.addCounter(MetricsConstants.METRIC_COUNTER_TOTAL_ATTEMPTS, 1.0);
        new CheckOtaAvailabilityTask(mOtaController, mOtaHelper, this, mForcedUpdatesOnly).execute();
    }

    @Override
    public void onOtaAvailable(List<UpdateManifest> updateManifests,
            boolean updatesAlreadyDownloaded) {
        if (mResultCallback == null) {
            Log.w(TAG, "Ota Result Callback not registered.");
        } else {
            mResultCallback.onOtaAvailable(updateManifests, updatesAlreadyDownloaded);
        }
    }

    @Override
    public void onNoUpdatesFound() {
        if (mResultCallback == null) {
            Log.w(TAG, "Ota Result Callback not registered.");
        } else {
            mResultCallback.onNoUpdatesFound();
        }
    }

    @Override
    public void onFailedToGetUpdates(String errorCode) {
        if (mHandler == null) {
            // Created on first failure and bound to the main looper, so every retry runs on the
            // main thread.
            mHandler = new Handler(Looper.getMainLooper());
        }
        // With 3 tries, failures leave 2, 1, then 0. Only the third failure is reported upward, so
        // at most two retries are ever posted.
        mRetryCheckCount--;
        if (mRetryCheckCount <= 0) {
            if (mResultCallback == null) {
                Log.w(TAG, "Ota Result Callback not registered.");
            } else {
                mResultCallback.onFailedToGetUpdates(errorCode);
            }
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performOtaCheck(mMetricEvent);
            }
        }, mRetryDelayMs);
        // Doubled after posting, so the retry just scheduled still uses the old value.
        mRetryDelayMs *= 2;
    }
}
