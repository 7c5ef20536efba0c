/*
 * Connects an install view, an AppUpdatesInstaller and a back-press blocker, and records counters
 * on one shared MetricEvent. startInstallation registers this object as the installer's callback
 * and then starts it, so begin and completion results come back here. A successful begin traps
 * back presses, shows the installing text and loading dots, and stamps the start time. Completion
 * releases the trap, hides the dots, records elapsed time and an outcome counter, then exits
 * toward the Settings update page. A failed begin exits without launching anything. Completion is
 * acted on once per startInstallation call.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.tv.forcedotaupdater.v2.view.AppUpdatesInstallView;

import java.util.List;

public class AppUpdatesInstallationPresenterImpl
        implements AppUpdatesInstallationPresenter, AppUpdatesInstallCallback {

    private static final String TAG = "FOTA-AppOtaPresenter";

    /**
     * Action to open the Settings check-for-updates page.
     */
    private static final String ACTION_LAUNCH_SETTINGS_UPDATES = "com.amazon.device.settings.about.action.CHECK_FOR_UPDATES";

    private final AppUpdatesInstallView mInstallView;

    private final AppUpdatesInstaller mAppUpdatesInstaller;
    private final RemoteButtonBlocker mRemoteButtonBlocker;
    private final MetricsFactory mMetricsFactory;
    /**
     * The same event object is passed to every record call in this class, so counters and the
     * timer are added to it across the whole flow.
     */
    private final MetricEvent mMetricEvent;

    /**
     * Stamped when installation begins successfully and subtracted from the completion time to
     * give the install-time timer.
     */
    private long mInstallStartTimeMs;
    /**
     * Guards against acting on more than one completion callback; startInstallation resets it to
     * false.
     */
    private boolean mIsInstallationComplete;

    public AppUpdatesInstallationPresenterImpl(AppUpdatesInstallView installView,
            AppUpdatesInstaller installer,
            RemoteButtonBlocker remoteButtonBlocker,
            MetricsFactory metricsFactory) {
        mInstallView = installView;
        mAppUpdatesInstaller = installer;
        mRemoteButtonBlocker = remoteButtonBlocker;
        mMetricsFactory = metricsFactory;
        mMetricEvent = mMetricsFactory.createConcurrentMetricEvent(MetricsConstants.METRIC_SOURCE_FOTA,
                MetricsConstants.APP_UPDATES_PRESENTER);
    }

    /**
     * Takes a ready-made MetricEvent instead of creating one from the factory; otherwise identical
     * to the public constructor.
     */
    AppUpdatesInstallationPresenterImpl(AppUpdatesInstallView installView,
                                        AppUpdatesInstaller installer,
                                        RemoteButtonBlocker remoteButtonBlocker,
                                        MetricsFactory metricsFactory,
                                        MetricEvent metricEvent) {
        mInstallView = installView;
        mAppUpdatesInstaller = installer;
        mRemoteButtonBlocker = remoteButtonBlocker;
        mMetricsFactory = metricsFactory;
        mMetricEvent = metricEvent;
    }

    @Override
    public void startInstallation(List<UpdateManifest> manifests) {
        mIsInstallationComplete = false;
        // Must run before the installer starts, because its null, OS-update and not-ready checks
        // call the callback synchronously inside startInstallation.
        mAppUpdatesInstaller.setAppUpdatesInstallCallback(this);
        mAppUpdatesInstaller.startInstallation(manifests);

        // Because of those synchronous paths, a begin-failure counter can already have been
        // recorded before this trigger counter.
        mMetricEvent.addCounter(MetricsConstants.METRIC_TRIGGER_APP_UPDATES_INSTALL, 1.0);
        mMetricsFactory.record(mMetricEvent);
    }

    @Override
    public boolean handleBackPress() {
        // True means the blocker consumes the press, and the activity then skips default back
        // handling.
        return mRemoteButtonBlocker.isBackPressTrapped();
    }

    @Override
    public void cleanUp() {
        mAppUpdatesInstaller.cleanUp();
    }

    @Override
    public void onInstallBeginSuccess() {
        // Back presses stay trapped from here until onInstallComplete disables the trap.
        mRemoteButtonBlocker.enableBackPressTrap();
        mInstallView.showInstallingText();
        mInstallView.showLoadingDots();

        mMetricEvent.addCounter(MetricsConstants.METRIC_APP_INSTALL_BEGIN_SUCCESS, 1.0);
        mMetricsFactory.record(mMetricEvent);

        mInstallStartTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onInstallBeginFailure(AppInstallErrorType errorType) {
        Log.e(TAG, "There was an error while trying to begin installation. Exiting");
        // A null action makes the view finish without launching another activity.
        mInstallView.exitAppInstallFlow(null);

        final String errorMetricName = getAppInstallErrorMetricName(errorType);
        // The name is null only for an error type with no case in the switch; nothing is recorded
        // then.
        if (errorMetricName != null) {
            mMetricEvent.addCounter(errorMetricName, 1.0);
            mMetricsFactory.record(mMetricEvent);
        }
    }

    /**
     * AppUpdatesInstaller forwards the global status change here.
     */
    @Override
    public void onInstallComplete(boolean allSucceeded) {
        Log.i(TAG, "Installation complete. All succeeded?" + allSucceeded);

        // The installer reports completion whenever a status update arrives and no manual updates
        // are in progress, so this can fire repeatedly.
        if (mIsInstallationComplete) {
            Log.w(TAG, "Already received completion event; Ignoring");
            return;
        }

        mIsInstallationComplete = true;

        mRemoteButtonBlocker.disableBackPressTrap();
        mInstallView.hideLoadingDots();

        final long currentTimeMs = System.currentTimeMillis();

        // Example: begin success at 10,000 ms and completion at 70,000 ms records a 60,000 ms
        // timer.
        mMetricEvent.addTimer(MetricsConstants.METRIC_COUNTER_APP_INSTALL_TIME, currentTimeMs - mInstallStartTimeMs);

        if (allSucceeded) {
            mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_APP_INSTALL_COMPLETE, 1.0);
        } else {
            mMetricEvent.addCounter(MetricsConstants.METRIC_COUNTER_APP_INSTALL_COMPLETE_WITH_ERRORS, 1.0);
        }

        mMetricsFactory.record(mMetricEvent);

        // Send us back to Settings
        mInstallView.exitAppInstallFlow(ACTION_LAUNCH_SETTINGS_UPDATES);
    }

    /**
     * Maps each of the five error types to its begin-failure metric name.
     */
    private String getAppInstallErrorMetricName(AppInstallErrorType errorType) {
        String name = null;
        switch (errorType) {
            case MANIFESTS_NULL:
                name = MetricsConstants.METRIC_APP_INSTALL_BEGIN_FAILURE_NULL_UPDATES;
                break;
            case HAS_OS_UPDATES:
                name = MetricsConstants.METRIC_APP_INSTALL_BEGIN_FAILURE_HAS_OS_UPDATES;
                break;
            case UPDATES_NOT_READY:
                name = MetricsConstants.METRIC_APP_INSTALL_BEGIN_FAILURE_UPDATES_NOT_READY;
                break;
            case OTA_EXCEPTION:
                name = MetricsConstants.METRIC_APP_INSTALL_BEGIN_FAILURE_OTA_EXCEPTION;
                break;
            case OTHER_EXCEPTION:
                name = MetricsConstants.METRIC_APP_INSTALL_BEGIN_FAILURE_OTHER_EXCEPTION;
                break;
        }

        return name;
    }
}
