/*
 * End-to-end Robolectric tests of ForcedUpdateActivity as launched from setup with a remote input
 * descriptor. The tests switch the fake OTA server between failing and offering manifests, push
 * download statuses, and advance the main looper. They then check which panel is shown, its texts,
 * broadcasts, and the restore intent sent back to setup on exit. They cover a full forced
 * download, repeated check failures, a long download pause, no forced update, rear-seat layouts,
 * and the remote firmware (DFU) step that runs when there are no updates.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runFor;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.shown;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.text;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;

import com.amazon.android.util.ProductNameFormat;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateActivityTest {
    private static final String ACTION_RESTORE_OOBE = "com.amazon.tv.oobe.action.RESTORE_OOBE";

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The descriptor "remote-1" matches the RemoteDevice ids used by the DFU tests, so the
     * activity can find that remote among the connected ones.
     */
    private ForcedUpdateActivity startFromSetupWizard() {
        return Robolectric.buildActivity(ForcedUpdateActivity.class,
                new Intent(mApp, ForcedUpdateActivity.class)
                        .putExtra(ForcedUpdateActivity.EXTRA_REMOTE_INPUT_DESCRIPTOR, "remote-1"))
                .setup().get();
    }

    /**
     * Reads the next started activity and checks it is the setup restore action with the given
     * restore point, so each test can confirm where setup resumes.
     */
    private void assertRestoresSetupWizardAt(String restorePoint) {
        final Intent restore = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ACTION_RESTORE_OOBE, restore.getAction());
        assertEquals(restorePoint, restore.getStringExtra("extra_restore_point"));
    }

    @Test
    public void forcedUpdate_downloadsInstallsAndRestoresSetupWizardAtAccount() {
        OTAController.setServer(false);
        final UpdateManifest oobe = manifest(UpdateState.Pending, 1000,
                update("com.amazon.tv.oobe", UpdateType.App, true, UpdateState.Pending));
        // While the first check fails, the checking panel is shown.
        final ForcedUpdateActivity activity = startFromSetupWizard();
        assertTrue(shown(activity, R.id.ota_checking_for_update));

        // The first attempt fails; the retry finds the forced update.
        OTAController.setServer(true, oobe);
        runUntil("downloading panel", () -> shown(activity, R.id.ota_downloading), 3000);
        // A Downloading status at 40 percent is posted; runFor lets it reach the view, and the
        // progress bar then reads exactly 40.
        OTAController.setStatus(oobe, UpdateState.Downloading, 40);
        runFor(200);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.ota_download_progress)).getProgress());

        // Downloaded switches the primary text to the app-downloaded title, hides the progress
        // bar, and sends the install trigger broadcast as the first broadcast. The screen does not
        // close yet.
        OTAController.setStatus(oobe, UpdateState.Downloaded, 100);
        runFor(200);
        assertEquals(ProductNameFormat.format(activity.getString(R.string.ota_title_app_update_downloaded),
                ProductNameFormat.Type.LONG), text(activity, R.id.ota_download_primary_text));
        assertFalse(shown(activity, R.id.ota_download_progress));
        assertEquals("com.amazon.tv.forcedotaupdater.SYSTEM_OTA_INSTALL_TRIGGER",
                shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        assertFalse(activity.isFinishing());

        runUntil("screen ends", activity::isFinishing, 3000);
        // Because the forced update was an OOBE app, setup resumes at the account step.
        assertRestoresSetupWizardAt("restore_point_account");
    }

    @Test
    public void checkFailingEveryAttempt_showsErrorAndBackRewindsToNetworkSetup() {
        OTAController.setServer(false);
        final ForcedUpdateActivity activity = startFromSetupWizard();
        // Back during the check is ignored.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Checks keep failing, and within 5 s of looper time the error panel shows the formatted
        // error title and the retry hint.
        runUntil("error panel", () -> shown(activity, R.id.ota_fatal_error), 5000);
        assertEquals(ProductNameFormat.format(activity.getResources(), R.string.ota_title_error,
                ProductNameFormat.Type.LONG), text(activity, R.id.ota_error_title));
        assertEquals(activity.getString(R.string.ota_error_try_msg_mask), text(activity, R.id.ota_error_subtext));

        // On the error panel back does work: the screen finishes and setup rewinds to the network
        // step.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertRestoresSetupWizardAt("restore_point_network");
    }

    @Test
    public void downloadPausedTooLong_showsNetworkLost() {
        final UpdateManifest update = manifest(UpdateState.Pending, 1000,
                update("com.example.app", UpdateType.App, true, UpdateState.Pending));
        OTAController.setServer(true, update);
        final ForcedUpdateActivity activity = startFromSetupWizard();
        runUntil("downloading panel", () -> shown(activity, R.id.ota_downloading), 1000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A pause at 10 percent keeps the downloading panel for at least 4 s and switches to
        // network lost by 5.5 s, so the limit lies between those two times.
        OTAController.setStatus(update, UpdateState.DownloadPaused, 10);
        runFor(4000);
        assertTrue(shown(activity, R.id.ota_downloading));
        runFor(1500);
        assertTrue(shown(activity, R.id.ota_network_lost));
        assertEquals(activity.getString(R.string.ota_network_lost_try), text(activity, R.id.ota_network_lost_text));
    }

    @Test
    public void noForcedUpdate_endsScreen() {
        // The only update is not forced, so the flow has nothing to do.
        OTAController.setServer(true, manifest(UpdateState.Pending, 1000,
                update("com.example.app", UpdateType.App, false, UpdateState.Pending)));

        final ForcedUpdateActivity activity = startFromSetupWizard();

        // The screen ends within 1 s and starts nothing, not even a setup restore.
        runUntil("screen ends", activity::isFinishing, 1000);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void rearSeatDevice_usesRseLayoutAndTexts() {
        // The rear-seat feature flag selects the RSE layout and strings.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.hardware.automotive_rear_mode", true);
        OTAController.setServer(false);

        final ForcedUpdateActivity activity = startFromSetupWizard();

        // The network-lost text is already set to the RSE string at startup, before any failure,
        // and the error panel later uses RSE title and subtext.
        assertTrue(shown(activity, R.id.loading_dots_view));
        assertEquals(activity.getString(R.string.ota_network_lost_try_rse), text(activity, R.id.ota_network_lost_text));
        runUntil("error panel", () -> shown(activity, R.id.ota_fatal_error), 5000);
        assertEquals(activity.getString(R.string.ota_title_error_rse), text(activity, R.id.ota_error_title));
        assertEquals(activity.getString(R.string.ota_error_try_msg_mask_rse), text(activity, R.id.ota_error_subtext));
    }

    /** The flow without updates, on a device whose remote firmware can be updated. */
    private ForcedUpdateActivity startWithRemote(RemoteDevice remote) {
        // DFU is enabled, the given remote is connected, and the server reachable with nothing
        // offered, so the flow goes straight to the remote step.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.oobe.dfu.enabled", true);
        ConnectivityManager.setConnectedRemotes(remote);
        OTAController.setServer(true);
        return startFromSetupWizard();
    }

    @Test
    public void remoteWithNewerFirmware_isUpdatedAfterTheFlow() {
        // Unlike the next test, the remote's two firmware numbers differ here, which the test name
        // treats as newer firmware.
        final ForcedUpdateActivity activity = startWithRemote(new RemoteDevice("remote-1", 1, 2));

        // The DFU step goes checking, then progress, then completed, and the screen stays open on
        // the completed panel before it ends.
        runUntil("DFU status panel", () -> shown(activity, R.id.remote_dfu_status_view), 1000);
        assertEquals(activity.getString(R.string.remote_dfu_checking), text(activity, R.id.remote_dfu_status_title));
        runUntil("DFU progress panel", () -> shown(activity, R.id.remote_dfu_progress), 5000);
        runUntil("DFU completed panel", () -> shown(activity, R.id.remote_dfu_completed_view), 5000);
        assertFalse(activity.isFinishing());
        runUntil("screen ends", activity::isFinishing, 3000);
    }

    @Test
    public void remoteWithNothingNewer_showsNoUpdateThenEnds() {
        // With equal firmware numbers the status panel shows the no-updates title.
        final ForcedUpdateActivity activity = startWithRemote(new RemoteDevice("remote-1", 2, 2));

        runUntil("no-update status", () -> shown(activity, R.id.remote_dfu_status_view) && text(activity,
                R.id.remote_dfu_status_title).equals(activity.getString(R.string.remote_dfu_no_updates)), 5000);
        assertFalse(activity.isFinishing());
        runUntil("screen ends", activity::isFinishing, 3000);
        // The progress panel never shows when there is nothing to update.
        assertFalse(shown(activity, R.id.remote_dfu_progress));
    }
}
