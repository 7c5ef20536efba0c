/*
 * Exercises the forced-update screen's presenter when a forced download never progresses. The fake
 * server offers a single forced update in Pending, and no status is ever pushed. The tests then
 * advance looper time and watch the screen move to the slow-network text, then either end (app
 * update) or show the error panel (OS update). A last test builds a presenter by hand to show that
 * cleanUp discards view work queued before it.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runFor;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.shown;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.text;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;
import android.os.Handler;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A forced download that never moves: the slow-network message after half a minute, then, after
 * two minutes stuck, the error page for an OS update or the end of the flow for app updates.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedOtaPresenterImplTest {
    /**
     * 130 s, a bound that runUntil allows for a flow ending after two minutes stuck.
     */
    private static final long TWO_MINUTES_MS = 130_000;

    /**
     * The manifest stays Pending with no status updates afterwards, so the presenter sees a
     * download that never moves.
     */
    private ForcedUpdateActivity startWithForced(UpdateType type) {
        OTAController.setServer(true, manifest(UpdateState.Pending, 1000,
                update("com.example.update", type, true, UpdateState.Pending)));
        final ForcedUpdateActivity activity = Robolectric.buildActivity(ForcedUpdateActivity.class).setup().get();
        runUntil("downloading panel", () -> shown(activity, R.id.ota_downloading), 1000);
        return activity;
    }

    @Test
    public void stuckAppUpdate_showsSlowNetworkThenEndsFlow() {
        final ForcedUpdateActivity activity = startWithForced(UpdateType.App);
        final String slowNetwork = activity.getString(R.string.ota_download_slow_network);

        // Allows up to a minute for the slow-network line, which the class comment places at about
        // half a minute.
        runUntil("slow network message", () -> slowNetwork.equals(text(activity, R.id.ota_download_secondary_text)),
                60_000);
        // The slow-network message alone does not end the flow.
        assertFalse(activity.isFinishing());
        runUntil("screen ends", activity::isFinishing, TWO_MINUTES_MS);
        // The stuck app-update flow ends without starting another activity.
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stuckOsUpdate_showsError() {
        final ForcedUpdateActivity activity = startWithForced(UpdateType.OS);

        runUntil("error panel", () -> shown(activity, R.id.ota_fatal_error), TWO_MINUTES_MS);
        // For an OS update the error panel stays up instead of the screen closing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cleanUp_dropsQueuedViewUpdates() {
        // The server is unreachable, so the activity's own flow cannot reach the DFU panels and
        // any progress view that does appear could only come from this presenter.
        OTAController.setServer(false);
        final ForcedUpdateActivity activity = Robolectric.buildActivity(ForcedUpdateActivity.class).setup().get();
        final ForcedOtaPresenterImpl presenter = new ForcedOtaPresenterImpl(activity, new OTAController(activity),
                new OTAHelper(activity.getResources()), new Handler(), activity.getSystemService(ConnectivityManager.class),
                null, AndroidMetricsFactoryImpl.getInstance(activity));

        // onDfuStarted queues a view update, and cleanUp right after it must drop that update.
        // After 3 s of looper time the DFU progress panel is still hidden.
        presenter.onDfuStarted();
        presenter.cleanUp();
        runFor(3000);

        assertFalse(shown(activity, R.id.remote_dfu_progress));
    }
}
