package com.amazon.tv.forcedotaupdater.v2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.tv.forcedotaupdater.v2.connectivity.IRemoteDfuCallback;
import com.amazon.tv.forcedotaupdater.v2.connectivity.IRemoteDfuManager;
import com.amazon.tv.forcedotaupdater.v2.view.OtaView;
import com.amazon.tv.forcedotaupdater.v2.view.OtaViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ForcedOtaPresenterImpl implements ForcedOtaPresenter, CheckOtaAvailabilityTask.OtaAvailabilityResultCallback,
    OTAController.UpdateStatusListener, IRemoteDfuCallback {
  private static final int ATTEMPTS_BEFORE_ERROR = 3;
  private static final int NETWORK_LOSS_CONNECTIVITY_REPORT = 3;
  /** ETA used while no average download speed is known yet */
  private static final long INFINITE_TIME = TimeUnit.SECONDS.toMillis(3600);
  private static final long MIN_TIME_BEFORE_ERROR = TimeUnit.MINUTES.toMillis(15);
  private static final long TIME_POLLING_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
  private static final long ACCEPTABLE_NETWORK_OUTAGE_MS = TimeUnit.SECONDS.toMillis(5);
  /** Acceptable count of successive attempts before the progress is reported as "stuck" */
  private static final int THRESHOLD_DOWNLOAD_PROGRESS_HUNG_ATTEMPT = 24;
  private static final Float DOWNLOAD_COMPLETE = 100.0f;
  private static final float SMOOTHING_FACTOR = 0.005F;
  private static final String INTENT_ACTION_OTA_INSTALL = "com.amazon.tv.forcedotaupdater.SYSTEM_OTA_INSTALL_TRIGGER";
  private static final String TAG = "FOTA-FotaPresenterImpl";
  /** Poll count after which slow network detection starts */
  private static final int OTA_NO_SLOW_NETWORK_WINDOW_ATTEMPT = 6;
  private static final long DFU_UI_TRANSITION_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
  /** Layout ids on which the back button is ignored */
  private static final List<Integer> sBackPressTraps = Arrays.asList(OtaViewHolder.CHECKING_UPDATES_ID,
      OtaViewHolder.DOWNLOADING_UPDATES_ID, OtaViewHolder.REMOTE_DFU_STATUS_ID, OtaViewHolder.REMOTE_DFU_PROGRESS_ID,
      OtaViewHolder.REMOTE_DFU_COMPLETED_ID);

  private Handler mHandler;
  private OtaView mOtaView;
  private OTAController mOtaController;
  private OTAHelper mOtaHelper;
  private long mForcedOtaCheckStartTimeMS;
  private ConnectivityManager mConnectivityManager;
  private final IRemoteDfuManager mRemoteDfuManager;

  private final AtomicReference<Float> mDownloadProgress = new AtomicReference<>(0.0f);
  private int mDownloadProgressStuckCount = 0;
  private long mDownloadStartTimeMs = 0;
  private long mInstallStartTimeMs = 0;
  private int mProgressPollCount;
  private long mLastProgressTimeMs = 0;
  private float mLastDownloadProgress = 0.0f;
  private float mAverageSpeed;
  private int mTotalAttemptsAfterThresholdTime;
  private boolean mHasInstallStarted;
  private boolean mIsSlowNetworkReported;
  private boolean mIsOobeSuccessfullyUpdated;
  private boolean mIsNetworkLost;
  private final Map<String, Double> appToInstallTimeMap = new HashMap<>();
  private boolean mInstallMetricEmitted = false;
  private boolean mIsDfuStarted;
  private boolean mIsDfuCheckAlreadyInitiated;
  private boolean mIsDfuInProgress;
  private MetricsFactory mMetricsFactory;
  private MetricEvent mMetricEvent;

  public ForcedOtaPresenterImpl(OtaView otaView, OTAController otaController, OTAHelper otaHelper, Handler handler,
      ConnectivityManager connectivityManager, IRemoteDfuManager remoteDfuManager, MetricsFactory metricsFactory) {
    mOtaView = otaView;
    mOtaController = otaController;
    mOtaHelper = otaHelper;
    mHandler = handler;
    mConnectivityManager = connectivityManager;
    mRemoteDfuManager = remoteDfuManager;
    mMetricsFactory = metricsFactory;
    mMetricEvent = mMetricsFactory.createConcurrentMetricEvent(MetricsConstants.METRIC_SOURCE_FOTA,
        MetricsConstants.OTA_PRESENTER);
  }

  /**
   * Reuses the manifests cached in the application if there are any. Otherwise shows the checking view and
   * starts a fresh OTA check whose result comes back through the result callback.
   */
  @Override
  public void checkForUpdates(RetryableOtaChecker otaChecker) {
    // Check and error timings use elapsedRealtime, while download and install timings use
    // currentTimeMillis; keep each metric on one clock.
    mForcedOtaCheckStartTimeMS = SystemClock.elapsedRealtime();
    List<UpdateManifest> cachedUpdates = FotaApplication.getInstance().getManifests();
    if (cachedUpdates != null) {
      // we already fetched updates - no need for another check
      mOtaHelper.parseAvailableUpdates(cachedUpdates);
      onOtaAvailable(cachedUpdates, false);
    } else {
      // fetch fresh updates and wait for the callback
      mOtaView.showCheckingUpdates();
      mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_FORCED_OTA_CHECK_ATTEMPTS, 1);
      mMetricsFactory.record(mMetricEvent);
      otaChecker.setResultCallback(this);
      otaChecker.performOtaCheck(mMetricEvent);
    }
  }

  /**
   * Ignores the back key on the trapped layouts; otherwise records the event and rewinds to network setup.
   */
  @Override
  public void onBackPressed() {
    int viewId = mOtaView.getCurrentLayoutId();
    if (sBackPressTraps.contains(viewId)) {
      Log.w(TAG, "Ignoring back press; current view id:" + viewId);
    } else {
      mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_USER_PRESSED_BACK_UPON_ERROR, 1);
      mMetricsFactory.record(mMetricEvent);
      mOtaView.rewindToNetworkSetup();
    }
  }

  @Override
  public void cleanUp() {
    // The poller, status updates and DFU callbacks check for a null view and stop after this; the
    // runnables still queued for the view are dropped.
    mOtaView = null;
    mHandler.removeCallbacksAndMessages(null);
    mOtaController.close();
    // the remote DFU manager is optional
    if (mRemoteDfuManager != null) {
      mRemoteDfuManager.cleanUp();
    }
  }

  @Override
  public boolean checkAndStartDfu(String inputDescriptor) {
    // This returns false without a DFU manager; otherwise the checking view is shown before the
    // check starts.
    if (mRemoteDfuManager != null) {
      mOtaView.showRemoteDfuStatusView(mOtaHelper.getRemoteDfuCheckingText());
      mRemoteDfuManager.checkAndStartDfu(inputDescriptor, this);
      return true;
    }
    return false;
  }

  @Override
  public void onOtaAvailable(List<UpdateManifest> manifests, boolean updatesAlreadyDownloaded) {
    FotaApplication.getInstance().setManifests(manifests);
    mDownloadStartTimeMs = System.currentTimeMillis();
    mLastProgressTimeMs = mDownloadStartTimeMs;
    mOtaView.showDownloadingUpdates();
    registerOtaUpdateListener();
    // The first poll runs 5 s after updates are found.
    mHandler.postDelayed(mProgressPoller, TIME_POLLING_INTERVAL_MS);
    if (mOtaHelper.isAppUpdateAvailable(manifests)) {
      mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_FORCED_APP_UPDATE, 1);
    }
    if (mOtaHelper.hasOsUpdates()) {
      mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_FORCED_OS_UPDATE, 1);
    }
    mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_UPDATE_FOUND, 1);
    mMetricsFactory.record(mMetricEvent);
  }

  @Override
  public void onNoUpdatesFound() {
    exitOtaFlow();
    mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_NO_UPDATE, 1);
    mMetricsFactory.record(mMetricEvent);
  }

  @Override
  public void onFailedToGetUpdates(String reason) {
    mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_FAILED_OTA_CHECK, 1);
    mMetricsFactory.record(mMetricEvent);
    recordEventAndShowOtaError();
  }

  /**
   * Registers this presenter as update listener for every forced update manifest on a background thread.
   */
  private void registerOtaUpdateListener() {
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        for (UpdateManifest manifest : mOtaHelper.getForcedUpdateManifests()) {
          try {
            // A manifest that fails to register is logged and skipped, and the rest are still
            // registered.
            mOtaController.registerUpdateListener(manifest, ForcedOtaPresenterImpl.this);
          } catch (OTAUnavailableException e) {
            Log.e(TAG, "Could not register update listener for manifest: " + manifest, e);
          }
        }
      }
    });
  }

  @Override
  public void onStatusUpdate(final Status status) {
    try {
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
        Log.v(TAG, "OtaProgressCallback. state=" + status.getState() + ", " + status.getDownloadProgress()
            + "% complete");
      }
      if (mOtaController != null && mOtaView != null) {
        long manifestId = status.getManifest().getId();

        // check to see if this is for a forced OTA update.
        if (!mOtaHelper.isStatusUpdateForForcedOtaManifest(status)) {
          Log.e(TAG, "Got " + status.getState() + " for manifest " + manifestId + ", ignoring..");
          return;
        }

        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Adding to status map: " + status.getManifest());
        }
        mOtaHelper.updateStatusMap(status);

        // Ok, it's our update, proceed.
        mHandler.removeCallbacks(mShowNetworkErrorPageRunnable);
        switch (status.getState()) {
          case Unknown:
          case Failed:
          case Deduped:
            Log.e(TAG, "OTA download/installation failed. Reason : " + status.getState());
            // A failed OS update ends in the error page. A failed app update ends the flow only
            // once no other update is in progress, like a completed one.
            if (mOtaHelper.isOsUpdateCallback(status)) {
              // if an update failed to download/install and that was an OS update, we need to show an error
              recordEventAndShowOtaError();
            } else {
              if (!mOtaHelper.areUpdatesInProgress()) {
                mMetricEvent.stopTimer(MetricsConstants.METRIC_TIME_INSTALL);
                mMetricsFactory.record(mMetricEvent);
                // The flag keeps per-package install metrics from being emitted twice when both
                // the failure and the completion paths reach this point.
                if (!mInstallMetricEmitted) {
                  emitInstallMetric();
                  mInstallMetricEmitted = true;
                }
                exitOtaFlow();
              }
            }
            break;
          case DownloadPaused:
            Log.w(TAG, "OTA download issue for:" + manifestId + ":" + status.getState());
            // After installation starts, a pause never schedules the network-error page.
            if (mHasInstallStarted) {
              Log.wtf(TAG, "Received downloadPause during installation");
            } else {
              mHandler.postDelayed(mShowNetworkErrorPageRunnable, ACCEPTABLE_NETWORK_OUTAGE_MS);
            }
            break;
          case Downloading:
            Log.i(TAG, "Downloading : " + status.getManifest());
            mDownloadProgress.set(mOtaHelper.getDownloadProgress());
            handleDownloadProgressMessage(mDownloadProgress.get());
            break;
          case Downloaded:
            Log.i(TAG, "Download completed for : " + status.getManifest());
            mDownloadProgress.set(mOtaHelper.getDownloadProgress());
            handleDownloadProgressMessage(mDownloadProgress.get());
            emitDownloadAppMetric(status);
            break;
          case Installing:
            Log.w(TAG, "Installing manifest " + manifestId);
            break;
          case InstallPendingReboot:
            // This counts as a successful update, so exitOtaFlow reports true to the view.
            mIsOobeSuccessfullyUpdated = true;
            exitOtaFlow();
            break;
          case Complete:
          case Installed:
            Log.i(TAG, "Received " + status.getState() + " for " + status.getManifest());
            storeInstallMetric(status);
            if (mOtaHelper.hasOobeUpdate()) {
              if (!mIsOobeSuccessfullyUpdated && mOtaHelper.isOobeUpdate(status.getManifest())) {
                Log.i(TAG, "OOBE got updated");
                mIsOobeSuccessfullyUpdated = true;
              }
            }
            // if there are no further updates pending, then exit out of flow
            if (!mOtaHelper.areUpdatesInProgress()) {
              mMetricEvent.stopTimer(MetricsConstants.METRIC_TIME_INSTALL);
              mMetricsFactory.record(mMetricEvent);
              if (!mInstallMetricEmitted) {
                emitInstallMetric();
                mInstallMetricEmitted = true;
              }
              exitOtaFlow();
            }
            break;
          default:
            Log.w(TAG, "Not handling state : " + status.getState());
            break;
        }
      }
    } catch (Throwable t) {
      // Any throwable, including one from view or metrics calls, ends in the error page instead of
      // propagating out of the callback.
      Log.e(TAG, "Exception on listening to a status update", t);
      recordEventAndShowOtaError();
    }
  }

  /**
   * Handles a download progress value.
   * <p>
   * Once the updates are ready to install, starts the installation and switches to the installing view.
   * Otherwise tracks stuck progress, reports the network as having no internet connectivity every few polls
   * on API level 25+, and shows a "slow network" message if the estimated total download time stays too high.
   */
  private void handleDownloadProgressMessage(float downloadProgress) {
    Log.i(TAG, "updating progress to: " + downloadProgress);
    mOtaView.updateDownloadProgress((int) downloadProgress);
    // if the manifests have been downloaded, then we can start install and switch over to
    // install layout.
    if (mOtaHelper.isReadyToInstallUpdates()) {
      // This forces the bar to 100 even if the helper reported less.
      mDownloadProgress.set(DOWNLOAD_COMPLETE);
      mOtaView.updateDownloadProgress(mDownloadProgress.get().intValue());
      mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_DOWNLOAD_SUCCESS, 1);
      mMetricEvent.addTimer(MetricsConstants.METRIC_TIME_DOWNLOAD, System.currentTimeMillis() - mDownloadStartTimeMs);
      mMetricsFactory.record(mMetricEvent);
      // Installation starts on a background thread while the view switches at once. The install
      // start time and timer are set on that thread, so install times count from when it runs.
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          try {
            mInstallStartTimeMs = System.currentTimeMillis();
            mMetricEvent.startTimer(MetricsConstants.METRIC_TIME_INSTALL);
            mOtaController.startInstallAllUpdates();
          } catch (OTAUnavailableException e) {
            Log.e(TAG, "Unable to start installation of updates", e);
            // This is the same split as for failed statuses: an OS update gets the error page,
            // while app-only updates leave the flow as not updated.
            if (mOtaHelper.hasOsUpdates()) {
              // if we were unable to start installation of a system OTA update, we need to show an error
              recordEventAndShowOtaError();
            } else {
              // if we were unable to start installation of an App OTA update,
              // we exit and go to regular OOBE flow
              mIsOobeSuccessfullyUpdated = false;
              exitOtaFlow();
            }
          }
        }
      });
      Intent systemOtaTriggerIntent = new Intent(INTENT_ACTION_OTA_INSTALL);
      mOtaView.showInstallingUpdates(mOtaHelper.getInstallingText(), systemOtaTriggerIntent);
      mOtaView.showInstallReminder();
      // This stops the poller from rescheduling and keeps later DownloadPaused states from showing
      // the network-error page.
      mHasInstallStarted = true;
    } else { // indicate download progress in UI
      // count successive polls without any progress change
      if (mLastDownloadProgress == downloadProgress) {
        mDownloadProgressStuckCount++;
      } else {
        // The poller stops rescheduling once the network is lost, so it is restarted here when
        // progress moves again.
        if (mIsNetworkLost) {
          mOtaView.showDownloadingUpdates();
          mIsNetworkLost = false;
          mHandler.postDelayed(mProgressPoller, TIME_POLLING_INTERVAL_MS);
        }
        mDownloadProgressStuckCount = 0;
      }
      if (mDownloadProgressStuckCount >= THRESHOLD_DOWNLOAD_PROGRESS_HUNG_ATTEMPT) {
        Log.i(TAG, "Progress has not changed for last " + mDownloadProgressStuckCount + " attempts");
        handleDownloadStuck();
      } else { // download in progress.. make note of the progress for evaluation upon subsequent triggers
        long timeNeeded = calculateTimeToDownload(downloadProgress);
        // report "no internet connection" to the OS every few polls
        if (mProgressPollCount % NETWORK_LOSS_CONNECTIVITY_REPORT == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          Log.i(TAG, "Report Connectivity manager with no internet connection");
          mConnectivityManager.reportNetworkConnectivity(null, false);
        }

        // handle data throttling by showing the "slow network" message if we are not moving
        // through the progress fast enough after the poll and setting a sane threshold (OTA_NO_SLOW_NETWORK_WINDOW_ATTEMPT)
        if (mProgressPollCount > OTA_NO_SLOW_NETWORK_WINDOW_ATTEMPT) {
          // reset the already shown slow network messages if there is a change in the network behavior
          if (timeNeeded < MIN_TIME_BEFORE_ERROR) {
            // A single call under 15 minutes resets the count and hides the message again.
            mTotalAttemptsAfterThresholdTime = 0;
            mOtaView.hideSlowNetworkMessage();
          } else {
            // Only polls past the sixth (about 30 s) get here. The slow-network message appears on
            // the third successive call whose projected total is at least 15 minutes.
            mTotalAttemptsAfterThresholdTime++;
            if (mTotalAttemptsAfterThresholdTime >= ATTEMPTS_BEFORE_ERROR ) {
              if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Total time exceeded " + mTotalAttemptsAfterThresholdTime + " attempts reached.");
              }
              mOtaView.showSlowNetworkMessage();
              // The metric is recorded only once per presenter, however often the message is
              // shown.
              logSlowNetworkIfNeeded();
            }
          }
        }
        // This must stay after calculateTimeToDownload, which reads the previous value. The stuck
        // path skips it, but there the value already equals the current progress.
        mLastDownloadProgress = downloadProgress;
      }
    }
  }

  private void handleDownloadStuck() {
    if (!isNetworkConnected()) {
      Log.i(TAG, "Download stuck since network is lost.");
      handleNetworkLoss();
    } else {
      boolean isSystemOtaUpdate = mOtaHelper.hasOsUpdates();
      Log.i(TAG, "OTA Download stuck. Has system OTA update: " + isSystemOtaUpdate);
      if (isSystemOtaUpdate) {
        mMetricEvent.addCounter(MetricsConstants.FATAL_NO_DOWNLOAD_PROGRESS_SYSTEM_OTA, 1);
        mMetricsFactory.record(mMetricEvent);
        recordEventAndShowOtaError();
      } else {
        mMetricEvent.addCounter(MetricsConstants.FATAL_NO_DOWNLOAD_PROGRESS_APP_OTA, 1);
        mMetricsFactory.record(mMetricEvent);
        exitOtaFlow();
      }
    }
  }

  private void handleNetworkLoss() {
    mIsNetworkLost = true;
    // Status updates stop after a loss, so status-driven progress and the pause timer end here.
    mOtaController.unregisterStatusListener(this);
    mMetricEvent.addTimer(MetricsConstants.METRIC_TIMER_FORCED_OTA_TIME_SPENT_BEFORE_NETWORK_ERROR_MS,
            SystemClock.elapsedRealtime() - mForcedOtaCheckStartTimeMS);
    mMetricsFactory.record(mMetricEvent);
    mOtaView.showNetworkLost();
    logNetworkLoss();
  }

  private final Runnable mShowNetworkErrorPageRunnable = new Runnable() {
    @Override
    public void run() {
      handleNetworkLoss();
    }
  };

  private final Runnable mProgressPoller = new Runnable() {
    @Override
    public void run() {
      // cleanUp clears the view, which ends the polling chain.
      if (mOtaView == null) {
        Log.w(TAG, "No View attached. Stop polling for progress");
        return;
      }
      if (!isNetworkConnected()) {
        Log.w(TAG, "Network lost. Stop polling for progress");
        // No poll is rescheduled after a loss; handleDownloadProgressMessage restarts polling once
        // progress changes.
        handleNetworkLoss();
      } else {
        if (!mHasInstallStarted) { // keep polling until the installation has started
          mProgressPollCount++;
          Log.i(TAG, "Schedule next poll");
          // The next poll is posted before handling, so a run that starts installation still
          // leaves one poll queued; that poll sees mHasInstallStarted and stops.
          mHandler.postDelayed(mProgressPoller, TIME_POLLING_INTERVAL_MS);
          handleDownloadProgressMessage(mDownloadProgress.get());
        }
      }
    }
  };

  private void logSlowNetworkIfNeeded() {
    if (mIsSlowNetworkReported) return;
    mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_NETWORK_SLOW, 1);
    mMetricsFactory.record(mMetricEvent);
    mIsSlowNetworkReported = true;
  }

  private void logNetworkLoss() {
    mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_NETWORK_LOST, 1);
    mMetricsFactory.record(mMetricEvent);
  }


  private void exitOtaFlow() {
    // initiate dfu when available
    if (!mIsDfuCheckAlreadyInitiated && mRemoteDfuManager != null) {
      mIsDfuCheckAlreadyInitiated = true;
      checkAndStartDfu();
    } else if (mIsDfuInProgress) {
      Log.w(TAG, "Skipping exit flow as dfu check is in progress");
    } else {
      mOtaController.unregisterStatusListener(this);
      mMetricEvent.addTimer(MetricsConstants.METRIC_TIMER_FORCED_OTA_TOTAL_TIME_SPENT_MS,
              SystemClock.elapsedRealtime() - mForcedOtaCheckStartTimeMS);
      mMetricsFactory.record(mMetricEvent);
      mOtaView.exitOtaFlow(mIsOobeSuccessfullyUpdated);
    }
  }

  /**
   * Estimates the total download time in ms: the time elapsed since the download started plus an ETA.
   * The ETA is the remaining progress divided by an exponential moving average of the download speed
   * (progress percent per ms) with a smoothing factor of SMOOTHING_FACTOR. Until an average speed is known,
   * INFINITE_TIME is used as ETA.
   */
  private long calculateTimeToDownload(float downloadProgress) {
    final long currentTimeMS = System.currentTimeMillis();
    final long elapsedTimeMS = currentTimeMS - mDownloadStartTimeMs;
    // Speed is in percent per millisecond and uses the progress of the previous call, so the
    // caller must update mLastDownloadProgress only after this method. For example, going from 40%
    // to 42% over 5000 ms gives 0.0004.
    float currentSpeed = (downloadProgress - mLastDownloadProgress) / (currentTimeMS - mLastProgressTimeMs);
    if (Log.isLoggable(TAG, Log.VERBOSE)) {
      Log.v(TAG, "Current network speed: " + currentSpeed);
    }
    mLastProgressTimeMs = currentTimeMS;
    long estimatedTime = INFINITE_TIME;
    // The first measured speed seeds the average. While the average is zero or negative it is
    // replaced rather than smoothed, and the ETA stays at INFINITE_TIME, which alone exceeds
    // MIN_TIME_BEFORE_ERROR.
    if (mAverageSpeed > 0) {
      // Each sample moves the average by only 0.5%. For example, an average of 0.0004 and a sample
      // of 0.0002 give 0.000399; with 42% done the ETA is 58 / 0.000399, about 145,000 ms.
      mAverageSpeed = SMOOTHING_FACTOR * currentSpeed + (1 - SMOOTHING_FACTOR) * mAverageSpeed;
      estimatedTime = (long) ((DOWNLOAD_COMPLETE - downloadProgress) / mAverageSpeed);
    } else {
      mAverageSpeed = currentSpeed;
    }
    Log.d(TAG, "Elapsed time (in ms): " + elapsedTimeMS + " ETA (in ms): " + estimatedTime);
    // This is a projected total download time, not the remaining time, and the slow-network check
    // compares it against 15 minutes.
    return (elapsedTimeMS + estimatedTime);
  }

  private boolean isNetworkConnected() {
    NetworkInfo activeNwInfo = mConnectivityManager.getActiveNetworkInfo();
    return (activeNwInfo != null && activeNwInfo.isConnectedOrConnecting());
  }


  // callback from Remote Dfu Updater

  private Runnable mShowDfuProgressRunnable = new Runnable() {
    @Override
    public void run() {
      mOtaView.showRemoteDfuProgressView();
    }
  };

  @Override
  public void onDfuStarted() {
    mIsDfuStarted = true;
    Log.i(TAG, "Dfu has started; updating to progress ui.");
    // exitDfuFlow cancels this post if DFU ends first.
    mMetricEvent.addCounter(MetricsConstants.METRIC_DFU_STARTED, 1);
    mHandler.postDelayed(mShowDfuProgressRunnable, DFU_UI_TRANSITION_DELAY_MS);
    mMetricsFactory.record(mMetricEvent);
  }

  @Override
  public void onDfuCompleted() {
    Log.i(TAG, "onDfuCompleted");
    mMetricEvent.addCounter(MetricsConstants.METRIC_DFU_UPDATED, 1);
    mMetricsFactory.record(mMetricEvent);
    exitDfuFlow();
  }

  @Override
  public void onNoDfuUpdate() {
    Log.i(TAG, "onNoDfuUpdate");
    mMetricEvent.addCounter(MetricsConstants.METRIC_DFU_NO_UPDATE, 1);
    mMetricsFactory.record(mMetricEvent);
    exitDfuFlow();
  }

  @Override
  public void onDfuError() {
    Log.i(TAG, "onDfuError");
    mMetricEvent.addCounter(MetricsConstants.METRIC_DFU_ERROR, 1);
    mMetricsFactory.record(mMetricEvent);
    exitDfuFlow();
  }

  private void exitDfuFlow() {
    // After cleanUp the view is gone, so late DFU callbacks do nothing.
    if (mOtaView == null) {
      Log.w(TAG, "Cleanup already done. Skipping exitflow");
      return;
    }

    mIsDfuInProgress = false;
    if (mIsDfuStarted) {
      // This cancels the delayed progress view so it cannot appear over the completed view when
      // DFU ends within 2 s of starting.
      mHandler.removeCallbacks(mShowDfuProgressRunnable);
      mOtaView.showRemoteDfuCompletedView();
      exitOtaFlow(DFU_UI_TRANSITION_DELAY_MS);
      mIsDfuStarted = false;
    } else {
      // DFU never started: show the no-update status after a delay, then exit after another delay.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mOtaView.showRemoteDfuStatusView(mOtaHelper.getRemoteDfuNoUpdatesText());
          // When DFU never started, the exit comes 4 s after exitDfuFlow in all.
          exitOtaFlow(DFU_UI_TRANSITION_DELAY_MS);
        }
      }, DFU_UI_TRANSITION_DELAY_MS);
    }
  }

  private void exitOtaFlow(long delayInMillis) {
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        exitOtaFlow();
      }
    }, delayInMillis);
  }

  private void checkAndStartDfu() {
    String inputDescriptor = FotaApplication.getInstance().getInputDescriptor();
    if (inputDescriptor != null) {
      checkAndStartDfu(inputDescriptor);
      mIsDfuInProgress = true;
    } else {
      Log.w(TAG, "Skipping DFU as the input descriptor is null");
      // mIsDfuCheckAlreadyInitiated is already true here, so this call takes the final exit branch
      // instead of recursing.
      exitOtaFlow();
    }
  }

  private void emitDownloadAppMetric(Status status) {
    Log.i(TAG, "Emitting download metric");
    List<Update> updateList = status.getManifest().getUpdates();
    // Every package in the manifest gets the same time, measured from when the updates were found.
    double timeToDownloadMs = System.currentTimeMillis() - mDownloadStartTimeMs;
    for (Update updateObj : updateList) {
      String pkgName =  updateObj.getPackageName();
      String timeToDownloadAppMetric = "OtaDownloadTime_" + pkgName;
      String downloadAppSuccessCounter = "OtaDownloadSuccess_" + pkgName;
      mMetricEvent.addTimer(timeToDownloadAppMetric, timeToDownloadMs);
      mMetricEvent.addCounter(downloadAppSuccessCounter, 1);
      mMetricsFactory.record(mMetricEvent);
    }
  }

  private void storeInstallMetric(Status status) {
    List<Update> updateList = status.getManifest().getUpdates();
    double installTime = System.currentTimeMillis() - mInstallStartTimeMs;
    for(Update updateObj : updateList) {
      // Only the first install time per package is kept, so a later Complete or Installed for the
      // same manifest does not overwrite it.
      if (!appToInstallTimeMap.containsKey(updateObj.getPackageName())) {
        appToInstallTimeMap.put(updateObj.getPackageName(), installTime);
      }
    }
  }

  private void emitInstallMetric() {
    Log.i(TAG, "Emitting install metric");
    for(Map.Entry<String, Double> installTimeEntry : appToInstallTimeMap.entrySet()) {
      String pkgName =  installTimeEntry.getKey();
      String installTimePerAppMetric = "OtaInstallTime_" + pkgName;
      String installSuccessCounter = "AppInstallComplete_" + pkgName;
      mMetricEvent.addTimer(installTimePerAppMetric, installTimeEntry.getValue());
      mMetricEvent.addCounter(installSuccessCounter, 1);
      mMetricsFactory.record(mMetricEvent);
    }
  }

  private void recordEventAndShowOtaError() {
    mMetricEvent.addTimer(MetricsConstants.METRIC_TIMER_FORCED_OTA_TIME_SPENT_BEFORE_ERROR_MS,
        SystemClock.elapsedRealtime() - mForcedOtaCheckStartTimeMS);
    mMetricEvent.addCounter(MetricsConstants.METRIC_FORCED_OTA_ERROR, 1);
    mMetricsFactory.record(mMetricEvent);
    mOtaController.unregisterStatusListener(this);
    mOtaView.showOtaError();
  }
}
