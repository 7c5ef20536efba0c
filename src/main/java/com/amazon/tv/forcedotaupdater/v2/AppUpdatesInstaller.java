/*
 * Checks an app-update manifest list, then on the executor starts OTA installation of all updates,
 * registers itself as a status listener on each manifest, and seeds the helper's state map with
 * Downloaded before reporting begin success. Each status update writes that manifest's state into
 * the helper's map and counts Failed states. Once the helper reports no manual updates in
 * progress, it removes the OTA notification and reports completion, which succeeds only if no
 * failure was counted. The callback must be set before startInstallation. Validation failures are
 * reported on the caller's thread; everything else is reported on the executor thread.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;

import java.util.List;
import java.util.concurrent.Executor;

public class AppUpdatesInstaller implements OTAController.UpdateStatusListener {

    private static final String TAG = "FOTA-AppUpdatesInstallr";

    private final OTAController mOtaController;
    private final OTAHelper mOtaHelper;
    private final Executor mExecutorService;
    private final OtaNotificationManager mOtaNotificationManager;

    /**
     * Counts Failed status updates across all manifests. It is never reset, so a second Failed
     * update for the same manifest counts again.
     */
    private int mFailedUpdateCount;
    /**
     * Called from the caller's thread for validation failures and from the executor thread for
     * everything else.
     */
    private AppUpdatesInstallCallback mUpdatesCompleteCallback;

    public AppUpdatesInstaller(OTAController otaController, OTAHelper otaHelper, Executor executorService,
            OtaNotificationManager otaNotificationManager) {
        mOtaController = otaController;
        mOtaHelper = otaHelper;
        mExecutorService = executorService;
        mOtaNotificationManager = otaNotificationManager;
    }

    public void setAppUpdatesInstallCallback(AppUpdatesInstallCallback callback) {
        mUpdatesCompleteCallback = callback;
    }

    public void startInstallation(final List<UpdateManifest> updateManifests) {
        // Checks run in order: null, contains OS updates, not ready. The first match decides the
        // error type. An empty list passes the null check and goes on to the helper checks.
        if (updateManifests == null) {
            Log.w(TAG, "Manifest list is null.");
            mUpdatesCompleteCallback.onInstallBeginFailure(
                    AppUpdatesInstallCallback.AppInstallErrorType.MANIFESTS_NULL);
            return;
        }

        if (mOtaHelper.isOsUpdateAvailable(updateManifests)) {
            Log.w(TAG, "Manifest list contains OS updates.");
            mUpdatesCompleteCallback.onInstallBeginFailure(
                    AppUpdatesInstallCallback.AppInstallErrorType.HAS_OS_UPDATES);
            return;
        }

        if (!mOtaHelper.areManifestsReadyForInstallation(updateManifests)) {
            Log.w(TAG, "Manifest list contains updates that are not ready for installation");
            mUpdatesCompleteCallback.onInstallBeginFailure(
                    AppUpdatesInstallCallback.AppInstallErrorType.UPDATES_NOT_READY);
            return;
        }

        // Starting and registering happen off the caller's thread, so the begin callbacks below
        // arrive on the executor thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mOtaController.startInstallAllUpdates();
                    // If registering any manifest throws OTAUnavailableException, the error is
                    // also reported as OTA_EXCEPTION, and earlier registrations stay in place.
                    registerListenerToAllUpdates(updateManifests);
                    initializeStatusMap(updateManifests);

                    // If this callback throws, the catch blocks below report a begin failure after
                    // a begin success has already been delivered.
                    mUpdatesCompleteCallback.onInstallBeginSuccess();
                } catch (OTAUnavailableException e) {
                    Log.e(TAG, "Error while starting installation of updates.", e);
                    mUpdatesCompleteCallback.onInstallBeginFailure(
                            AppUpdatesInstallCallback.AppInstallErrorType.OTA_EXCEPTION);
                }
                catch (Throwable t) {
                    Log.e(TAG, "Error while starting installation of updates.", t);
                    mUpdatesCompleteCallback.onInstallBeginFailure(
                            AppUpdatesInstallCallback.AppInstallErrorType.OTHER_EXCEPTION);
                }
            }
        });
    }

    public void cleanUp() {
        Log.i(TAG, "Closing Ota service connection");
        mOtaController.close();
    }

    @Override
    public void onStatusUpdate(Status status) {
        Log.i(TAG, "OtaStatusUpdate for manifest=" + status.getManifest().getId() + "; state=" + status.getState());

        final UpdateState updateState = getUpdateState(status);
        // The map is updated before the progress check so that areManualUpdatesInProgress sees
        // this manifest's new state.
        mOtaHelper.updateManifestToStateMap(status.getManifest(), updateState);

        switch (status.getState()) {
            case Failed:
                mFailedUpdateCount++;
                break;

            default:
                break;
        }

        if (mOtaHelper.areManualUpdatesInProgress()) {
            Log.i(TAG, "Updates in progress.");
            return;
        }

        // Example: three manifests, one reporting Failed, gives a count of 1, so completion
        // reports false.
        boolean allUpdatesSucceeded = mFailedUpdateCount == 0;

        mOtaNotificationManager.removeOtaNotification();
        mUpdatesCompleteCallback.onInstallComplete(allUpdatesSucceeded);
    }

    /**
     * State is available for the manifest but there may be something that we can glean from the updates.
     */
    private UpdateState getUpdateState(Status status) {
        // A Pending manifest is reported as Complete if any of its updates is Complete; the loop
        // stops at the first such update. Every other state passes through unchanged.
        UpdateState state = status.getState();

        if (state == UpdateState.Pending) {
            for (Update update : status.getManifest().getUpdates()) {
                if (UpdateState.Complete == update.getState()) {
                    Log.i(TAG, "Manifest in Pending state with a 'Complete' entry");
                    state = update.getState();
                    break;
                }
            }
        }

        return state;
    }

    private void registerListenerToAllUpdates(List<UpdateManifest> updateManifests) throws OTAUnavailableException {
        for (UpdateManifest updateManifest : updateManifests) {
            mOtaController.registerUpdateListener(updateManifest, this);
        }
    }

    private void initializeStatusMap(List<UpdateManifest> updateManifests) {
        for (UpdateManifest manifest : updateManifests) {
            mOtaHelper.updateManifestToStateMap(manifest, UpdateState.Downloaded);
        }
    }
}
