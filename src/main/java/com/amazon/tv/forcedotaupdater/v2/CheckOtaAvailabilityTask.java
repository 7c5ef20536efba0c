package com.amazon.tv.forcedotaupdater.v2;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.UpdateCheckReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateType;

import java.util.ArrayList;
import java.util.List;

/**
 * This task checks if app or OS updates are available and reports the result:
 * - If the check fails, reports failure.
 * - If updates are available (and, when only forced updates count, nothing visibly blocks their
 *   installation), reports them with updatesAlreadyDownloaded=true when they are ready to be
 *   installed, otherwise with updatesAlreadyDownloaded=false.
 * - If the server has no updates, reports that no updates were found.
 */
class CheckOtaAvailabilityTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FOTA-CheckOtaAvail";

    /**
     * When true, only forced updates count and visible install blockers suppress the result.
     */
    private final boolean mForcedUpdatesOnly;

    private OTAController mOtaController;
    private OTAHelper mOtaHelper;
    private OtaAvailabilityResultCallback mOtaAvailabilityResultCallback;
    private boolean mUpdateAvailable = false;
    private List<UpdateManifest> mManifests = null;
    private Throwable mThrown = null;
    private boolean mServerHasNoUpdates = false;

    private boolean mUpdatesAlreadyDownloaded = false;


    public interface OtaAvailabilityResultCallback {
        /**
         * Notification that an ota availability request has failed.
         */
        void onFailedToGetUpdates(String message);

        /**
         * Notification that ota is available.
         *
         * @param updateManifests are the manifests for the updates that are available.
         * @param updatesAlreadyDownloaded if true, then the updates are ready for installation,
         *                                 otherwise they still need to be downloaded.
         */
        void onOtaAvailable(List<UpdateManifest> updateManifests, boolean updatesAlreadyDownloaded);

        /**
         * Notification that the server does not have any updates for the device at the moment.
         */
        void onNoUpdatesFound();
    }

    public CheckOtaAvailabilityTask(OTAController otaController, OTAHelper otaHelper,
            OtaAvailabilityResultCallback otaAvailabilityResultCallback,
            boolean forcedUpdatesOnly) {
        mOtaController = otaController;
        mOtaHelper = otaHelper;
        mOtaAvailabilityResultCallback = otaAvailabilityResultCallback;
        mForcedUpdatesOnly = forcedUpdatesOnly;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Any throwable from the steps below is kept and reported in onPostExecute by its simple
        // class name.
        try {
            mManifests = mOtaController.checkForUpdates(UpdateCheckReason.Unscheduled,
                    UpdateType.App, UpdateType.OS);

            // On RSE devices an empty result may hide OS updates already known to OTA; collect them
            if (mManifests != null && mManifests.isEmpty() && RSEUtils.isRseDevice()) {
                Log.i(TAG, "checkForUpdates returns an empty list of manifests");

                List<UpdateManifest> installingManifests =
                        mOtaController.getAllUpdates(UpdateType.OS);

                if (installingManifests != null && installingManifests.size() > 0) {
                    Log.i(TAG, "Found manifests installing, collects into manifest list");
                    mManifests.addAll(installingManifests);
                }
            }

            // Without the forced-only filter, any manifest counts and install blockers are not
            // checked.
            if (!mForcedUpdatesOnly) {

                // A null manifest list fails here and is reported through onFailedToGetUpdates.
                if (mManifests.isEmpty()) {
                    mServerHasNoUpdates = true;
                } else {
                    mUpdateAvailable = true;

                    if (mOtaHelper.areManifestsReadyForInstallation(mManifests)) {
                        Log.i(TAG, "Ready to install silent updates.");

                        mUpdatesAlreadyDownloaded = true;
                    }
                }

                return null;
            }

            // Forced updates only from this point onward

            mOtaHelper.parseAvailableUpdates(mManifests);

            if (!mOtaHelper.hasForcedUpdates()) {
                // Without a last check date the server was never reached
                if (mOtaController.getLastCheckDate() == null) {
                    Log.w(TAG, "Failed to get updates. OTA could not contact server.");
                    // Reported in onPostExecute as a failure with the message "Exception".
                    throw new Exception("OTA service cannot be reached");
                }

                mServerHasNoUpdates = true;
                return null;
            }

            final List<OTAInstallWaitReason> reasonsToWait = new ArrayList<>();

            // Blockers are gathered only for forced manifests, while readiness and the reported
            // list below cover all of mManifests.
            final List<UpdateManifest> manifests = mOtaHelper.getForcedUpdateManifests();

            for (UpdateManifest manifest : manifests) {
                reasonsToWait.addAll(mOtaController.getReasonsNotToInstallUpdates(manifest));
            }

            // Are there any blockers from installing these updates right now?
            boolean isVisibleInstallBlocked = false;

            // A single VisibleInstallBlocker is enough; other severities are ignored.
            for (OTAInstallWaitReason reason : reasonsToWait) {
                if (reason.getSeverity() == OTAInstallWaitReason.Severity.VisibleInstallBlocker) {
                    isVisibleInstallBlocked = true;
                }
            }

            // Both result flags stay false, so onPostExecute reports a failure with a null
            // message.
            if (isVisibleInstallBlocked) {
                return null;
            }

            mUpdateAvailable = true;

            if (mOtaHelper.areManifestsReadyForInstallation(mManifests)) {
                Log.i(TAG, "Ready to install forced updates.");

                mUpdatesAlreadyDownloaded = true;
            }

        } catch (Throwable t) {
            mThrown = t;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Precedence: a thrown error first, then available updates, then no updates, otherwise a
        // failure with a null message.
        if (mThrown != null) {
            mOtaAvailabilityResultCallback.onFailedToGetUpdates(mThrown.getClass().getSimpleName());
            return;
        }
        else if (mUpdateAvailable) {
            Log.i(TAG, "Updates received from server. Already downloaded=" + mUpdatesAlreadyDownloaded);
            mOtaAvailabilityResultCallback.onOtaAvailable(mManifests, mUpdatesAlreadyDownloaded);
        }
        else if (mServerHasNoUpdates) {
            Log.i(TAG, "No updates received from server.");
            mOtaAvailabilityResultCallback.onNoUpdatesFound();
        }
        else {
            mOtaAvailabilityResultCallback.onFailedToGetUpdates(null);
        }
    }

}
