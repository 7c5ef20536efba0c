/*
 * Unit tests for AppUpdatesInstaller's completion rules, fed status updates directly rather than
 * through the fake server. startInstalling wires the installer to a real OTAController, OTAHelper
 * and notification manager. It records every callback as a string in mEvents, so each test
 * compares the exact sequence of "begun", "failure:…" and "complete:…" events.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAController.UpdateStatusListener.Status;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatesInstallerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Ordered record of installer callbacks, written by the callback and read by the assertions.
     */
    private final List<String> mEvents = new ArrayList<>();

    private AppUpdatesInstaller startInstalling(UpdateManifest... manifests) {
        // The server is reachable but offers nothing; the installer only gets the manifests handed
        // to startInstallation.
        OTAController.setServer(true);
        // Runnable::run as the executor runs the installer's work inline on the calling thread.
        // Because of that, each onStatusUpdate call has fired its callbacks by the time it returns
        // and the tests need no looper waits.
        final AppUpdatesInstaller installer = new AppUpdatesInstaller(new OTAController(mApp),
                new OTAHelper(mApp.getResources()), Runnable::run, new OtaNotificationManager(mApp,
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)));
        installer.setAppUpdatesInstallCallback(new AppUpdatesInstallCallback() {
            @Override
            public void onInstallBeginFailure(AppInstallErrorType errorType) {
                mEvents.add("failure:" + errorType);
            }

            @Override
            public void onInstallBeginSuccess() {
                mEvents.add("begun");
            }

            @Override
            public void onInstallComplete(boolean allSucceeded) {
                mEvents.add("complete:" + allSucceeded);
            }
        });
        installer.startInstallation(Arrays.asList(manifests));
        return installer;
    }

    /**
     * One manifest, itself Downloaded, with a single app update in the given state, so a test can
     * vary the update's state alone.
     */
    private static UpdateManifest appManifest(UpdateState updateState) {
        return manifest(UpdateState.Downloaded, 1, update("com.example.app", UpdateType.App, false, updateState));
    }

    @Test
    public void completesOnlyOnceNothingIsInProgress_withFailuresCounted() {
        final UpdateManifest first = appManifest(UpdateState.Downloaded);
        final UpdateManifest second = appManifest(UpdateState.Downloaded);
        final AppUpdatesInstaller installer = startInstalling(first, second);

        // With two manifests installing, the first reaching Installed must not complete the batch
        // while the second is still in progress.
        installer.onStatusUpdate(new Status(first, UpdateState.Installed, 100));
        assertEquals(Arrays.asList("begun"), mEvents);
        // The second manifest's Failed status ends the batch. allSucceeded is false because one of
        // the two failed, and the failure is reported only in that flag, not as a separate failure
        // event.
        installer.onStatusUpdate(new Status(second, UpdateState.Failed, 100));
        assertEquals(Arrays.asList("begun", "complete:false"), mEvents);
    }

    @Test
    public void pendingManifestWithCompleteUpdate_countsAsComplete() {
        final UpdateManifest manifest = appManifest(UpdateState.Complete);
        final AppUpdatesInstaller installer = startInstalling(manifest);

        // The status says Pending, but the manifest's only update is Complete, so the installer
        // treats the manifest as done and reports complete:true.
        installer.onStatusUpdate(new Status(manifest, UpdateState.Pending, 100));
        assertEquals(Arrays.asList("begun", "complete:true"), mEvents);
    }
}
