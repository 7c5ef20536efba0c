/*
 * Wires together the OTA controller, helper, a single-thread executor, a notification manager, the
 * installer and the presenter in onCreate, then starts installing the manifests read from the
 * launching intent. As the view, it shows the installing text through runOnUiThread, because begin
 * success arrives on the executor thread. It starts the loading animation through a main-thread
 * Handler after a delay, and cancels and resets it on hide. onDestroy closes the OTA connection
 * and shuts down the executor. A back press reaches default handling only when the presenter does
 * not trap it.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.tv.forcedotaupdater.v2.view.AppUpdatesInstallView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Installs the app update manifests passed in the launching intent. It shows an installation text while
 * the updates are installed and exits when installation is complete or cannot begin.
 */
public class AppUpdatesInstallerActivity extends Activity implements AppUpdatesInstallView {

    private static final String TAG = "FOTA-AppUpdaterAct";

    /**
     * 2 seconds, which is 2,000 ms. If the dots are hidden before then, removeCallbacks cancels
     * the pending start.
     */
    private static final long LOADING_START_DELAY_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Any other action, or missing extras, yields null manifests, which the installer reports as
     * MANIFESTS_NULL, so the activity finishes.
     */
    private static final String ACTION_INSTALL_UPDATES = "com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES";
    private static final String EXTRA_UPDATE_MANIFESTS = "Key_Installable_Updates";

    private TextView mInstallingTextView;
    private TextView mInstallingInfoTextView;
    private AnimationDrawable mLoadingAnimationDrawable;
    /**
     * Created in onCreate without a looper argument, so it is bound to the main thread, and the
     * delayed runnable runs there even when posted from the executor thread.
     */
    private Handler mainHandler;
    private ExecutorService mExecutorService;

    private AppUpdatesInstallationPresenter mInstallationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_updater);

        mainHandler = new Handler();
        mInstallingTextView = findViewById(R.id.installing_app_updates);
        mInstallingInfoTextView = findViewById(R.id.installing_app_update_info);
        View loadingView = findViewById(R.id.loading_dots_view);
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        mLoadingAnimationDrawable = (AnimationDrawable) loadingView.getBackground();

        final OTAController otaController = new OTAController(this);
        final OTAHelper otaHelper = new OTAHelper(getResources());
        // The installer runs its begin work on this single thread; onDestroy shuts it down.
        mExecutorService = Executors.newSingleThreadExecutor();
        final MetricsFactory metricsFactory =
                AndroidMetricsFactoryImpl.getInstance(getApplicationContext());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        OtaNotificationManager otaNotificationManager = new OtaNotificationManager(this, manager);

        AppUpdatesInstaller installer = new AppUpdatesInstaller(otaController, otaHelper,
                mExecutorService, otaNotificationManager);

        mInstallationPresenter = new AppUpdatesInstallationPresenterImpl(this,
                installer,
                new RemoteButtonBlocker(getPackageManager(),
                                        new GlobalSettingsDbHelper(getApplicationContext())),
                metricsFactory);
        // Null when the action does not match, the extras are missing, or the key is absent.
        List<UpdateManifest> manifestsToInstall = obtainManifestsFromIntent(getIntent());
        mInstallationPresenter.startInstallation(manifestsToInstall);
    }

    private Runnable mStartLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadingAnimationDrawable.start();
        }
    };

    @Override
    public void showInstallingText() {
        // Posted to the UI thread because the presenter calls this from the installer's executor
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Showing up installation text.");

                mInstallingTextView.setVisibility(View.VISIBLE);
                mInstallingInfoTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showLoadingDots() {
        // The runnable runs on the main thread after LOADING_START_DELAY_MS.
        mainHandler.postDelayed(mStartLoadingRunnable, LOADING_START_DELAY_MS);
    }

    @Override
    public void hideLoadingDots() {
        mainHandler.removeCallbacks(mStartLoadingRunnable);

        mLoadingAnimationDrawable.stop();
        mLoadingAnimationDrawable.selectDrawable(0); // back to idle drawable position
    }

    @Override
    public void exitAppInstallFlow(String actionToLaunch) {
        // With a null action the activity only finishes. Otherwise the action is launched after
        // finish, and a missing handler activity is only logged.
        finish();

        if (actionToLaunch != null) {
            try {
                startActivity(new Intent(actionToLaunch));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Unable to launch activity.", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstallationPresenter.cleanUp();
        // shutdown stops new tasks from being accepted, but a queued or running begin task is not
        // interrupted.
        mExecutorService.shutdown();
    }

    /**
     * The warning is suppressed because super.onBackPressed runs only when the press is not
     * trapped.
     */
    @SuppressWarnings("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Only honor back press the remote button blocker says *can* come through
        if (!mInstallationPresenter.handleBackPress()) {
            super.onBackPressed();
        }
    }

    private List<UpdateManifest> obtainManifestsFromIntent(Intent intent) {

        // Example: an intent with any action other than ACTION_INSTALL_UPDATES returns null before
        // its extras are read.
        if (!ACTION_INSTALL_UPDATES.equals(intent.getAction())) {
            Log.w(TAG, "Cannot extract manifests from this intent.");
            return null;
        }

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }

        return bundle.getParcelableArrayList(EXTRA_UPDATE_MANIFESTS);
    }
}
