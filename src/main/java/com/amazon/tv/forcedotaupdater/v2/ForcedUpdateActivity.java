/*
 * Builds the forced-update screen and hands control to a presenter, which then drives the UI
 * through the OtaView callbacks on this activity. onCreate picks the RSE or standard layout and
 * gathers the screen's views into an OtaViewHolder. It then builds a ForcedOtaPresenterImpl from
 * an OTA controller, helper, main-thread handler, connectivity manager, remote DFU manager and
 * metrics factory, and starts a check at once. Each callback either switches which view the holder
 * shows or rewrites text inside the downloading view. The flow leaves through rewindToNetworkSetup
 * or exitOtaFlow. Both clean up the presenter, may start the OOBE restore action, and remove the
 * task.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.android.util.ProductNameFormat;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.OTAController;
import com.amazon.tv.forcedotaupdater.v2.connectivity.RemoteDfuManagerFactory;
import com.amazon.tv.forcedotaupdater.v2.view.OtaView;
import com.amazon.tv.forcedotaupdater.v2.view.OtaViewHolder;

/**
 * Implements OtaView so the presenter can switch screens and texts through this activity without
 * touching views itself.
 */
public class ForcedUpdateActivity extends Activity implements OtaView {

    private static final String TAG = "FOTA-ForcedUpdaterAct";

    /**
     * The extra key and its two values tell the OOBE restore action where to resume: the network
     * screen after a rewind, the account screen after an exit with OOBE updated.
     */
    private static final String EXTRA_RESTORE_POINT = "extra_restore_point";
    private static final String NETWORK_SCREEN = "restore_point_network";
    private static final String ACCOUNT_SCREEN = "restore_point_account";
    private static final String ACTION_RESTORE_OOBE = "com.amazon.tv.oobe.action.RESTORE_OOBE";

    /**
     * Public key read from the launching intent in onCreate; its value is kept in FotaApplication
     * for use elsewhere in the process.
     */
    public static final String EXTRA_REMOTE_INPUT_DESCRIPTOR = "remoteInputDescriptor";

    /**
     * Created at the end of onCreate; every callback and onBackPressed assumes it is already set.
     */
    private ForcedOtaPresenter mForcedOtaPresenter;
    /**
     * Read once in onCreate and used to choose the layout and the RSE-only texts.
     */
    private boolean mIsRseDevice;
    /**
     * Holds the seven state views and tracks which one is visible, which getCurrentLayoutId
     * reports back.
     */
    private OtaViewHolder mOtaViewHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsRseDevice = RSEUtils.isRseDevice();
        Intent intent = getIntent();
        if (intent != null) {
            String remoteInputDescriptor = intent.getStringExtra(EXTRA_REMOTE_INPUT_DESCRIPTOR);
            // Stored only when present, so an absent extra leaves any earlier descriptor in place
            // instead of overwriting it with null.
            if (remoteInputDescriptor != null) {
                FotaApplication.getInstance().setInputDescriptor(remoteInputDescriptor);
            }
        }

        // The layout must be set before the findViewById calls below, since they search the
        // current content view.
        if (mIsRseDevice) {
            setContentView(R.layout.activity_forced_update_rse);
        } else {
            setContentView(R.layout.activity_forced_update);
        }

        // Start animating image on RSE
        LinearLayout checkingForUpdatesView = findViewById(R.id.ota_checking_for_update);
        // findViewById returns null when the chosen layout lacks the id, so each lookup is guarded
        // before use.
        if (mIsRseDevice && checkingForUpdatesView != null) {
            ImageView loadingDotsImageView = checkingForUpdatesView.findViewById(R.id.loading_dots_view);
            if (loadingDotsImageView != null) {
                loadingDotsImageView.setVisibility(View.VISIBLE);
                // The cast assumes the dots view's background is an AnimationDrawable; start()
                // runs its frames while the check is in progress.
                AnimationDrawable animation = (AnimationDrawable) loadingDotsImageView.getBackground();
                animation.start();
            }
        }

        // Set the proper text for network lost screen on RSE
        LinearLayout networkLostView = findViewById(R.id.ota_network_lost);
        if (mIsRseDevice && networkLostView != null) {
            TextView networkText = networkLostView.findViewById(R.id.ota_network_lost_text);
            if (networkText != null) {
                networkText.setText(R.string.ota_network_lost_try_rse);
            }
        }

        // Any of these views may be null if the inflated layout lacks its id.
        mOtaViewHolder = new OtaViewHolder(
                checkingForUpdatesView,
                findViewById(R.id.ota_downloading),
                networkLostView,
                findViewById(R.id.ota_fatal_error),
                findViewById(R.id.remote_dfu_status_view),
                findViewById(R.id.remote_dfu_progress),
                findViewById(R.id.remote_dfu_completed_view));

        // The same controller and helper go to both the presenter and the RetryableOtaChecker, so
        // both act on one OTA session.
        final OTAController otaController = new OTAController(this);
        OTAHelper otaHelper = new OTAHelper(getResources());
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(getApplicationContext());
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so posted work can touch views.
        mForcedOtaPresenter = new ForcedOtaPresenterImpl(this, otaController, otaHelper,
                new Handler(), connectivityManager, RemoteDfuManagerFactory.getRemoteDfuManager(this),
                metricsFactory);
        mForcedOtaPresenter.checkForUpdates(new RetryableOtaChecker(otaController, otaHelper, true));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; the presenter alone
        // decides what happens.
        mForcedOtaPresenter.onBackPressed();
    }

    @Override
    public void showCheckingUpdates() {
        Log.i(TAG, "Updating UI to show OTA check in progress");
        mOtaViewHolder.setVisibleView(OtaViewHolder.CHECKING_UPDATES_ID);
    }

    @Override
    public void showDownloadingUpdates() {
        Log.i(TAG, "Updating UI to show OTA download in progress");
        mOtaViewHolder.setVisibleView(OtaViewHolder.DOWNLOADING_UPDATES_ID);
    }

    @Override
    public void updateDownloadProgress(final int downloadProgress) {
        // Both bars are looked up inside the downloading view on every call; the install bar may
        // be missing, while the download bar is used without a null check.
        ProgressBar downloadProgressBar = mOtaViewHolder.getDownloadOtaUpdatesView()
                .findViewById(R.id.ota_download_progress);
        ProgressBar installProgressBar = mOtaViewHolder.getDownloadOtaUpdatesView()
                .findViewById(R.id.ota_install_progress);
        downloadProgressBar.setProgress(downloadProgress);

        // Only two progress bars are present on RSE. We need to kill the one we're not using.
        if (installProgressBar != null && RSEUtils.isRseDevice()) {
            installProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showInstallingUpdates(final String installingText, final Intent notificationIntent) {
        Log.i(TAG, "Updating UI to show OTA installation in progress");

        // The notification intent is broadcast before the screen changes, so it goes out even
        // though the text below is set afterwards.
        sendBroadcast(notificationIntent);

        ProgressBar downloadProgressBar = mOtaViewHolder.getDownloadOtaUpdatesView()
                .findViewById(R.id.ota_download_progress);
        ProgressBar installProgressBar = mOtaViewHolder.getDownloadOtaUpdatesView()
                .findViewById(R.id.ota_install_progress);

        // The download bar is hidden and, on RSE, the install bar is shown, so the same
        // downloading view now reports install progress.
        downloadProgressBar.setVisibility(View.GONE);
        if (installProgressBar != null && RSEUtils.isRseDevice()) {
            installProgressBar.setVisibility(View.VISIBLE);
        }

        // No separate install view exists; the downloading view is reused and only its primary
        // text changes below.
        mOtaViewHolder.setVisibleView(OtaViewHolder.DOWNLOADING_UPDATES_ID);

        TextView primaryTextView = mOtaViewHolder.getDownloadOtaUpdatesView()
                .findViewById(R.id.ota_download_primary_text);

        String installingMessage = ProductNameFormat.format(
                installingText,
                ProductNameFormat.Type.LONG);

        // The same formatted string becomes the content description, so accessibility services
        // read exactly what is shown.
        primaryTextView.setText(installingMessage);
        primaryTextView.setContentDescription(installingMessage);
    }

    @Override
    public void showInstallReminder() {
        // Non-RSE devices keep whatever secondary text is already showing.
        if (!mIsRseDevice) {
            Log.i(TAG, "No installing reminder for non-RSE device");
            return;
        }
        Log.i(TAG, "Updating UI to show install reminder");
        // The install reminder and the slow-network message share one secondary text view, so
        // setting either replaces the other.
        TextView reminderTextView =
                mOtaViewHolder.getDownloadOtaUpdatesView()
                        .findViewById(R.id.ota_download_secondary_text);
        reminderTextView.setText(R.string.ota_install_reminder_rse);
    }

    @Override
    public void showSlowNetworkMessage() {
        Log.i(TAG, "Updating UI to indicate slow network");
        TextView slowNetworkTextView =
                mOtaViewHolder.getDownloadOtaUpdatesView()
                        .findViewById(R.id.ota_download_secondary_text);
        slowNetworkTextView.setText(R.string.ota_download_slow_network);
    }

    @Override
    public void hideSlowNetworkMessage() {
        Log.i(TAG, "Updating UI to hide slow network message");
        TextView slowNetworkTextView =
                mOtaViewHolder.getDownloadOtaUpdatesView()
                        .findViewById(R.id.ota_download_secondary_text);
        // An empty string clears the line, which also removes an install reminder if one was
        // showing there.
        slowNetworkTextView.setText("");
    }

    @Override
    public void showNetworkLost() {
        Log.i(TAG, "Updating UI to show Network Failure");
        mOtaViewHolder.setVisibleView(OtaViewHolder.NETWORK_LOST_ID);
    }

    @Override
    public void showOtaError() {
        Log.i(TAG, "Updating UI to show OTA error");
        mOtaViewHolder.setVisibleView(OtaViewHolder.OTA_ERROR_ID);
        final String otaErrorTitle = ProductNameFormat.format(
                getResources(), R.string.ota_title_error, ProductNameFormat.Type.LONG);
        TextView title = mOtaViewHolder.getOtaErrorView().findViewById(R.id.ota_error_title);
        TextView subtext = mOtaViewHolder.getOtaErrorView().findViewById(R.id.ota_error_subtext);
        // RSE uses fixed title and subtext resources; other devices get the product-formatted
        // title computed above.
        if (mIsRseDevice) {
            title.setText(R.string.ota_title_error_rse);
            subtext.setText(R.string.ota_error_try_msg_mask_rse);
        } else {
            title.setText(otaErrorTitle);
            subtext.setText(R.string.ota_error_try_msg_mask);
        }
    }

    @Override
    public void rewindToNetworkSetup() {
        Log.i(TAG, "Rewinding");

        // The presenter is cleaned up first, then OOBE is restored to the network screen, then the
        // task is removed.
        mForcedOtaPresenter.cleanUp();
        startActivity(new Intent(ACTION_RESTORE_OOBE).putExtra(EXTRA_RESTORE_POINT, NETWORK_SCREEN));

        // Only need to kill the task - no reason for recents to see this
        finishAndRemoveTask();
    }

    @Override
    public int getCurrentLayoutId() {
        // Lets the presenter query which state view is currently showing.
        return mOtaViewHolder.getVisibleViewId();
    }

    @Override
    public void showRemoteDfuStatusView(final String status) {
        Log.i(TAG, "showRemoteDfuStatusView");
        mOtaViewHolder.setVisibleView(OtaViewHolder.REMOTE_DFU_STATUS_ID);
        // The title is found from the activity root rather than through the holder.
        TextView title = findViewById(R.id.remote_dfu_status_title);
        title.setText(status);
    }

    @Override
    public void showRemoteDfuProgressView() {
        Log.i(TAG, "showRemoteDfuProgressView");
        mOtaViewHolder.setVisibleView(OtaViewHolder.REMOTE_DFU_PROGRESS_ID);
    }

    @Override
    public void showRemoteDfuCompletedView() {
        Log.i(TAG, "showRemoteDfuCompletedView");
        // Posted with runOnUiThread so the call also works from a background thread; on the UI
        // thread it runs immediately.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mOtaViewHolder.setVisibleView(OtaViewHolder.REMOTE_DFU_COMPLETED_ID);
            }
        });
    }

    @Override
    public void exitOtaFlow(final boolean isOobeUpdated) {
        Log.i(TAG, "Exiting Forced OTA; isOobeUpdated=" + isOobeUpdated);

        // OOBE is resumed at the account screen only when it was updated; otherwise the activity
        // just closes.
        if (isOobeUpdated) {
            Log.i(TAG, "Restoring OOBE");
            startActivity(new Intent(ACTION_RESTORE_OOBE)
                    .putExtra(EXTRA_RESTORE_POINT, ACCOUNT_SCREEN));
        }

        mForcedOtaPresenter.cleanUp();
        // The application-wide manifest list is cleared so a later run does not reuse this
        // session's manifests.
        FotaApplication.getInstance().setManifests(null);

        // Only need to kill the task - no reason for recents to see this
        finishAndRemoveTask();
    }
}
