/*
 * Tests RetryableOtaChecker's retry schedule and error reporting against the fake OTA server. The
 * checker is started while the server fails. The test watches the main looper's next scheduled
 * task to spot the second retry, then changes the server so that the final attempt meets a
 * different error. It checks that only one failure is reported, that it is the final error, and
 * that it comes after the combined retry delays.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetryableOtaCheckerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Synchronized list, so callback adds and test-thread reads take the same lock.
     */
    private final List<String> mFailures = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Uptime of the single failure report, compared with the start time to check the total delay.
     */
    private long mFailedAtMs;

    @Test
    public void failures_retryAfterDoublingDelays_andOnlyTheLastErrorIsReported() {
        OTAController.setServer(false);
        final RetryableOtaChecker checker = new RetryableOtaChecker(new OTAController(mApp),
                new OTAHelper(mApp.getResources()), true);
        checker.setResultCallback(new CheckOtaAvailabilityTask.OtaAvailabilityResultCallback() {
            @Override
            public void onFailedToGetUpdates(String message) {
                mFailures.add(message);
                mFailedAtMs = SystemClock.uptimeMillis();
            }

            @Override
            public void onOtaAvailable(List<UpdateManifest> manifests, boolean downloaded) {
                mFailures.add("available");
            }

            @Override
            public void onNoUpdatesFound() {
                mFailures.add("none");
            }
        });
        final long startMs = SystemClock.uptimeMillis();

        // The metric event only carries the check's timing; the test does not inspect it.
        checker.performOtaCheck(AndroidMetricsFactoryImpl.getInstance(mApp).createConcurrentMetricEvent("FOTA", "Test"));

        // The second retry is the one scheduled 2 s ahead; the last attempt then meets another error.
        runUntil("second retry scheduled", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis() > 1000, 2500);
        // Failed attempts before the last are retried silently, with no callback.
        assertTrue(mFailures.isEmpty());
        // Before the final attempt the server answers, but with a forced manifest waiting on a
        // visible install blocker, which fails the check with a null message.
        OTAController.setServer(true, manifest(UpdateState.Pending, 1,
                update("a", UpdateType.App, true, UpdateState.Pending))
                .waitingFor(new OTAInstallWaitReason(OTAInstallWaitReason.Severity.VisibleInstallBlocker)));
        runUntil("reported", () -> !mFailures.isEmpty(), 3000);
        // Exactly one report, carrying the last attempt's null message and not an earlier one.
        assertEquals(Collections.singletonList(null), mFailures);
        // The report comes at least 1 s + 2 s = 3 s after the check began.
        assertTrue(mFailedAtMs - startMs >= 3000);
    }
}
