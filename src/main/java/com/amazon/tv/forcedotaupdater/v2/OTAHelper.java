package com.amazon.tv.forcedotaupdater.v2;

import android.content.res.Resources;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class that provides methods for ForcedOTAUpdater
 */
public class OTAHelper {
    private static final String TAG = "FOTA-OtaHelper";
    // Package name of the OOBE application.
    private static final String PACKAGE_OOBE= "com.amazon.tv.oobe";
    // Float number to make the download progress in range [0, 100].
    private static final float PERCENTAGE_MULTIPLIER = 100.0f;

    /**
     * States counted as still moving. Downloaded is in this list and in the ready-for-install
     * list, so one status can count as both in progress and ready.
     */
    private static final List<UpdateState> UPDATE_STATES_IN_PROGRESS = Arrays.asList(
            UpdateState.Pending,
            UpdateState.DownloadPaused,
            UpdateState.Downloading,
            UpdateState.Downloaded,
            UpdateState.Installing);

    /**
     * A status in any of these states counts as settled enough to install. Failed and Deduped are
     * included, so a failed manifest does not block the ready check.
     */
    private static final List<UpdateState> UPDATE_STATES_READY_FOR_INSTALL = Arrays.asList(
            UpdateState.Failed,
            UpdateState.Installed,
            UpdateState.Downloaded,
            UpdateState.Complete,
            UpdateState.Deduped);

    /**
     * Unknown is treated like Failed, so a status the controller cannot classify counts as a
     * failure.
     */
    private static final List<UpdateState> UPDATE_STATES_FAILED = Arrays.asList(
            UpdateState.Failed,
            UpdateState.Unknown);

    private Resources mResources;
    /**
     * These collections only grow. No method clears them, so results from repeated parses and
     * callbacks pile up for the life of this helper.
     */
    private List<UpdateManifest> mForcedManifestList = new ArrayList<>();
    private HashMap<String, OTAController.UpdateStatusListener.Status> mStatusMap = new HashMap<>();
    private HashMap<Long, UpdateState> mManifestToStateMap = new HashMap<>();
    private boolean mIsOSUpdateAvailable = false;
    private boolean mHasFailedOsUpdate = false;
    private boolean mHasOobeUpdate;

    public OTAHelper(Resources resources) {
        mResources = resources;
    }

    /**
     * Parse out all available updates to a list of type UpdateManifest
     * @param updateManifests as a List to be parsed
     */
    void parseAvailableUpdates(List<UpdateManifest> updateManifests) {
        // A null list is ignored and leaves earlier results untouched.
        if (updateManifests == null) {
            return;
        }
        for (UpdateManifest updateManifest : updateManifests) {
            for (Update update : updateManifest.getUpdates()) {
                // Only forced updates of type OS or App are considered. Other types never reach
                // the forced list, even when marked forced.
                if (update.shouldForceInstall()
                        && (update.getUpdateType() == UpdateType.OS || update.getUpdateType() == UpdateType.App)) {
                    // Only this update is skipped. Its manifest is still added if another update
                    // in it qualifies.
                    if (update.getState().equals(UpdateState.Failed)
                            || update.getState().equals(UpdateState.Deduped)) {
                        Log.v(TAG, "Skipping " + update.getPackageName()
                                + " due to " + update.getState() + " state");
                        continue;
                    }

                    if (update.getUpdateType().equals(UpdateType.OS)) {
                        mIsOSUpdateAvailable = true;
                    }
                    // A manifest with several forced updates is stored only once.
                    if (!mForcedManifestList.contains(updateManifest)) {
                        mForcedManifestList.add(updateManifest);
                    }

                    // Set only for a forced, non-skipped update of the OOBE package.
                    if (PACKAGE_OOBE.equals(update.getPackageName())) {
                        mHasOobeUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * Helper method that looks through all of the available updates to verify they are all preset
     * on the device and ready to be installed.
     *
     * @param updateManifests list of updates available
     * @return true if all of the updates are ready to be installed on the device.
     */
    boolean areManifestsReadyForInstallation(List<UpdateManifest> updateManifests) {
        // An empty list returns true. A null list throws.
        for (UpdateManifest updateManifest : updateManifests) {
            if (UPDATE_STATES_READY_FOR_INSTALL.contains(updateManifest.getState())) {
                // Update manifest is in a state ready for install.
                Log.i(TAG, "Manifest " + updateManifest.getId() + " ready for install");
            } else if (UpdateState.Pending == updateManifest.getState()) {
                boolean oneUpdateReady = false;
                // Check if one of the updates of the manifest is ready for install.
                for (Update update: updateManifest.getUpdates()) {
                    if (UpdateState.Downloaded == update.getState()) {
                        oneUpdateReady = true;
                        Log.i(TAG, "Manifest " + updateManifest.getId() + " in pending state but ready for install");
                    }
                }

                if (!oneUpdateReady) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Helper method that looks through all of the status object to ensure an update is present
     * and all are ready to be installed on the device.
     * @return true if all of the updates are ready to be installed on the device.
     */
    boolean isReadyToInstallUpdates() {
        // The check fails until at least one status has arrived per forced manifest. With no
        // forced manifests and no statuses, the result is true.
        if (mStatusMap.size() < mForcedManifestList.size()) {
            return false;
        }

        for (OTAController.UpdateStatusListener.Status status : mStatusMap.values()) {
            if (!UPDATE_STATES_READY_FOR_INSTALL.contains(status.getState())) {
                Log.i(TAG, "Manifest " +  status.getManifest().getId() + " not ready for install");
                return false;
            }
        }

        return true;
    }

    /**
     * Helper method to check if a status update is for an OTA that we force installed.
     * @param status update to check for
     * @return true if the update is for a forced update.
     */
    boolean isStatusUpdateForForcedOtaManifest(OTAController.UpdateStatusListener.Status status) {
        long manifestId = status.getManifest().getId();
        for (UpdateManifest manifest : mForcedManifestList) {
            if (manifestId == manifest.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper method to get download progress of updates
     * @return download progress as a float
     */
    float getDownloadProgress() {
        // This is a weighted average by remote file size. Example: 200 bytes at 50% and 800 bytes
        // at 25% give 100 + 200 = 300, and 300 * 100 / 1000 = 30.
        long totalSize = 0;
        long totalProgress = 0;

        for (OTAController.UpdateStatusListener.Status status : mStatusMap.values()) {
            // if state is downloading, downloaded, pending or download paused,
            // calculate the download progress
            if (!(status.getState() == UpdateState.Downloading
                    || status.getState() == UpdateState.Downloaded
                    || status.getState() == UpdateState.Pending
                    || status.getState() == UpdateState.DownloadPaused)) {
                continue;
            }

            long downloadSize = status.getManifest().getRemoteFileSize();
            totalSize += downloadSize;

            // The compound assignment casts the float product to long, so each manifest's share is
            // truncated to whole bytes.
            totalProgress += (status.getDownloadProgress() / PERCENTAGE_MULTIPLIER) * downloadSize;
        }

        // If nothing is downloading, or all sizes are zero, the result is 0, which also avoids
        // dividing by zero.
        if (totalSize == 0) {
            return 0;
        }

        float downloadProgress = (totalProgress * PERCENTAGE_MULTIPLIER) / totalSize;
        Log.i(TAG, "Get Download Progress total : " + downloadProgress);
        return downloadProgress;
    }

    /**
     * Helper method to check if updates are currently in progress
     * @return true if update is in progress
     */
    boolean areUpdatesInProgress() {
        for (OTAController.UpdateStatusListener.Status status : mStatusMap.values()) {
            if (UPDATE_STATES_IN_PROGRESS.contains(status.getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper method to check if manual updates are currently in progress
     * @return true if update is in progress
     */
    boolean areManualUpdatesInProgress() {
        // This reads the states recorded through updateManifestToStateMap, not the listener
        // statuses in mStatusMap.
        for (UpdateState state : mManifestToStateMap.values()) {
            if (UPDATE_STATES_IN_PROGRESS.contains(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if any of the updates have failed
     * @return true if any of the updates have failed
     */
    boolean hasFailedUpdates() {
        for (OTAController.UpdateStatusListener.Status status : mStatusMap.values()) {
            if (UPDATE_STATES_FAILED.contains(status.getState())) {
                return true;
            }
        }
        return false;
    }

    boolean hasOsUpdates() {
        return mIsOSUpdateAvailable;
    }

    boolean isOsUpdateAvailable(List<UpdateManifest> updateManifests) {
        for (UpdateManifest updateManifest : updateManifests) {
            for (Update update : updateManifest.getUpdates()) {
                if (update.getUpdateType().equals(UpdateType.OS)) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean isAppUpdateAvailable(List<UpdateManifest> updateManifests) {
        for (UpdateManifest updateManifest : updateManifests) {
            for (Update update : updateManifest.getUpdates()) {
                if (update.getUpdateType().equals(UpdateType.App)) {
                    return true;
                }
            }
        }

        return false;
    }

    void updateStatusMap(OTAController.UpdateStatusListener.Status status) {
        if (!mStatusMap.containsKey(status.getManifest().getId())) {
            mStatusMap.put(String.valueOf(status.getManifest().getId()), status);
        }
    }

    void updateManifestToStateMap(UpdateManifest manifest, UpdateState state) {
        // A later state for the same manifest id replaces the earlier one.
        mManifestToStateMap.put(manifest.getId(), state);
    }

    List<UpdateManifest> getForcedUpdateManifests() {
        // A copy is returned, so callers cannot change the forced list.
        return new ArrayList<>(mForcedManifestList);
    }

    boolean hasForcedUpdates() {
        return !mForcedManifestList.isEmpty();
    }

    boolean hasOobeUpdate() {
        return mHasOobeUpdate;
    }

    boolean hasFailedOSUpdates() {
        return mHasFailedOsUpdate;
    }

    /**
     * The flag is sticky. Once set, it is never reset by a later successful status.
     */
    void setHasFailedOsUpdate(final OTAController.UpdateStatusListener.Status status) {
        List <UpdateType> updateTypes = new ArrayList<>();
        updateTypes.add(UpdateType.OS);
        // Both conditions must hold: the manifest contains an OS update, and its status is Failed
        // or Unknown.
        if (status.getManifest().containsUpdatesOfType(updateTypes) && UPDATE_STATES_FAILED.contains(status.getState())) {
            mHasFailedOsUpdate = true;
        }
    }

    boolean isOobeUpdate(UpdateManifest updateManifest) {
        return packageHasUpdate(updateManifest, PACKAGE_OOBE);
    }

    /**
     * The name must match exactly. Any update type counts, whether forced or not.
     */
    boolean packageHasUpdate(UpdateManifest updateManifest, String packageName) {
        for (Update update : updateManifest.getUpdates()) {
            if (packageName.equals(update.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    boolean isOsUpdateCallback(final OTAController.UpdateStatusListener.Status status) {
        List <UpdateType> updateTypes = new ArrayList<>();
        updateTypes.add(UpdateType.OS);
        return status.getManifest().containsUpdatesOfType(updateTypes);
    }

    /**
     * Returns the installing title depending on the update type and device.
     */
    String getInstallingText() {
        // The title depends on whether a forced OS update was parsed, not on the state of the
        // current download.
        if (hasOsUpdates()) {
            return RSEUtils.isRseDevice() ? mResources.getString(R.string.ota_title_os_update_downloaded_rse)
                : mResources.getString(R.string.ota_title_os_update_downloaded);
        } else {
            return mResources.getString(R.string.ota_title_app_update_downloaded);
        }
    }

    String getRemoteDfuCheckingText() {
        return mResources.getString(R.string.remote_dfu_checking);
    }

    String getRemoteDfuNoUpdatesText() {
        return mResources.getString(R.string.remote_dfu_no_updates);
    }

}
