/*
 * Asks the connectivity controller service to update the firmware of a connected remote, and
 * reports the outcome through an IRemoteDfuCallback. checkAndStartDfu posts a query to a private
 * handler thread, which waits for the service to connect, requests the connected device list and
 * arms a two-minute timeout. The list callback triggers DFU on the first device and listens for a
 * broadcast saying whether the update started; a started update ends when the device reports a
 * version change. Every ending goes through finishFlow, which picks error, completed or no-update.
 * cleanUp releases the service, the receiver and the thread.
 */
package com.amazon.tv.forcedotaupdater.v2.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.connectivitymanager.RemoteServiceStatusCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Triggers OTA for the corresponding connected devices via the Connectivity controller implicit
 * service.
 */
class ConnectivityControllerManager implements IRemoteDfuManager {

    private static final String TAG = "FOTA-ConnCtrlManager";

    private static final String ACTION_FORCE_DFU_CHECKED =
            "com.amazon.device.connectivitycontroller.FORCE_DFU_CHECKED";

    private static final long REMOTE_SERVICE_CONNECTION_DELAY_MS = 500;

    /**
     * Polling for the service connection: 10 runs with 500 ms between them give up after about 4.5
     * s.
     */
    private static final long REMOTE_SERVICE_CONNECTION_MAX_RETRIES = 10;

    private static final long DFU_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

    private final ConnectivityManager mConnectivityManager;

    private final ConnectivityEventCallback mConnectivityCallback = new
            ConnectivityEventCallbackImpl();

    private final Handler mHandler;

    /**
     * Written by the service status callback and read by the query runnable. A later disconnect
     * sets it back to false.
     */
    private boolean mServiceConnected;

    private IRemoteDfuCallback mRemoteDfuCallback;

    private boolean mIsReceiverRegistered;

    private boolean mCleanedUp;

    private int mQueryAttempts = 0;

    private final Context mContext;

    /**
     * Set when the broadcast reports a started update. It makes finishFlow report completion
     * instead of no update, and it makes later device lists be ignored.
     */
    private boolean mHasDfuStarted;

    private final RemoteServiceStatusCallback mCallback = new RemoteServiceStatusCallback() {
        @Override
        public void onRemoteServiceConnected(boolean isConnected) {
            mServiceConnected = isConnected;
            if (isConnected) {
                Log.i(TAG, "Remote connectivity controller service connected!");
                //Register for connectivity events from the controller
                mConnectivityManager.registerConnectivityEventCallback(mConnectivityCallback);
            } else {
                Log.w(TAG, "Connectivity Controller service disconnected!");
            }
        }
    };

    private final Runnable mQueryConnectedDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            if (mServiceConnected) {
                // A false return means the request did not go out, so no list callback will arrive
                // and the flow ends at once. Otherwise the timeout ends the flow with an error if
                // no list or DFU result comes within two minutes.
                if (!mConnectivityManager.getConnectedDeviceListAsync(10, null)) {
                    Log.e(TAG, "Error in querying connected device.");
                    finishFlow(true);
                } else {
                    //Start the timeout timer
                    mHandler.postDelayed(mDfuTimeoutRunnable, DFU_TIMEOUT_MS);
                }
            } else {
                // mQueryAttempts starts at 0, so the tenth run that still finds no service reaches
                // the cap and ends the flow with an error.
                mQueryAttempts++;
                Log.i(TAG, "Retry QueryConnectedDevice:" + mQueryAttempts);
                if (mQueryAttempts < REMOTE_SERVICE_CONNECTION_MAX_RETRIES) {
                    mHandler.postDelayed(mQueryConnectedDeviceRunnable,
                            REMOTE_SERVICE_CONNECTION_DELAY_MS);
                } else {
                    Log.e(TAG, "Error in connecting to controller's service.");
                    finishFlow(true);
                }
            }
        }
    };

    private final Runnable mDfuTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Timeout occurred while waiting for DFU.");
            finishFlow(true);
        }
    };

    private final BroadcastReceiver mDfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_FORCE_DFU_CHECKED)) {
                // A missing extra reads as false and is treated as no update.
                boolean isUpdateStarted = intent.getBooleanExtra("started", false);
                if (isUpdateStarted) {
                    Log.i(TAG, "DFU update has started");
                    mHasDfuStarted = true;
                    // The flow stays open after this. onVersionUpdated completes it, or the
                    // timeout ends it with an error.
                    mRemoteDfuCallback.onDfuStarted();
                } else {
                    Log.i(TAG, "No updates found for the remote.");
                    finishFlow(false);
                }
            }
        }
    };

    ConnectivityControllerManager(Context context) {
        // The status callback is passed here, so the connection state can change before
        // checkAndStartDfu is ever called.
        mConnectivityManager = new ConnectivityManager(context, mCallback);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Query and timeout runnables run on this dedicated thread, which cleanUp stops with
        // quitSafely.
        mHandler = new Handler(handlerThread.getLooper());
        mContext = context;
    }

    @Override
    public void checkAndStartDfu(String inputDescriptor, IRemoteDfuCallback callback) {
        Log.i(TAG, "CheckAndStartDfu flow initiated");
        mRemoteDfuCallback = callback;
        // Returns at once; the outcome arrives later through the callback.
        mHandler.post(mQueryConnectedDeviceRunnable);
    }

    @Override
    public void cleanUp() {
        Log.i(TAG, "cleanup");
        // Repeated calls do nothing. The receiver goes with the callback, so a late broadcast is
        // not delivered, and a later finishFlow only logs a warning.
        if (!mCleanedUp) {
            mConnectivityManager.unregisterConnectivityEventCallback();
            mConnectivityManager.cleanup();
            if (mIsReceiverRegistered) {
                mContext.unregisterReceiver(mDfuReceiver);
                mIsReceiverRegistered = false;
            }
            // quitSafely still runs messages that are already due but drops delayed ones, such as
            // a pending timeout.
            mHandler.getLooper().quitSafely();
            mCleanedUp = true;
            mRemoteDfuCallback = null;
        }
    }

    private void finishFlow(boolean hasError) {
        Log.i(TAG, "finishflow");
        // The receiver is registered only when DFU is triggered. The flag stops a second
        // unregisterReceiver, which would throw.
        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mDfuReceiver);
            mIsReceiverRegistered = false;
        }
        // The callback is null when checkAndStartDfu was never called or cleanUp has already run.
        if (mRemoteDfuCallback != null) {
            //Remove the timeout
            mHandler.removeCallbacks(mDfuTimeoutRunnable);
            //If no error then we might have started DFU previously, in that case
            //We can call the completed callback
            if (hasError) {
                // Error is checked before mHasDfuStarted, so a timeout after DFU started is still
                // reported as an error, not as completion.
                mRemoteDfuCallback.onDfuError();
            } else if (mHasDfuStarted) {
                mRemoteDfuCallback.onDfuCompleted();
            } else {
                mRemoteDfuCallback.onNoDfuUpdate();
            }
        } else {
            Log.w(TAG, "Invalid finish flow call");
        }
    }

    class ConnectivityEventCallbackImpl implements ConnectivityEventCallback {
        @Override
        public void onScanComplete(int[] deviceTypes, List<RemoteDevice> devices) {
            //No Op
        }

        @Override
        public void onDeviceAdded(RemoteDevice remoteDevice) {
            //No-Op
        }

        @Override
        public void onDeviceDeleted(RemoteDevice remoteDevice) {
            //No-Op
        }

        @Override
        public void onBatteryLevelChange(RemoteDevice remoteDevice, int level) {
            //No-Op
        }

        @Override
        public void onPairStateChanged(RemoteDevice remoteDevice, int pairState) {
            //No-Op
        }

        @Override
        public void onConnectStateChanged(RemoteDevice remoteDevice, int connectionState) {
            Log.i(TAG, "onConnectStateChanged:remoteDevice: " + remoteDevice + ", connectionState: "
                    + connectionState);
        }

        @Override
        public void onHeadphonePlugged(RemoteDevice remoteDevice, boolean plugged) {
            //No-Op
        }

        @Override
        public void onVersionUpdated(RemoteDevice remoteDevice, int version) {
            Log.i(TAG, "onVersionUpdated for remoteDevice: " + remoteDevice + " version:  " + version);
            // Only a version change after a started update counts. For example, a version event
            // that arrives before the broadcast is only logged.
            if (mHasDfuStarted) {
                //The version update notification received, we can conclude DFU operation
                finishFlow(false);
            } else {
                Log.w(TAG, "invalid versionUpdated callback");
            }
        }

        @Override
        public void onRemoteUpdateStarted(RemoteDevice remoteDevice, boolean started) {
            //No-Op
        }

        @Override
        public void onRemoteWipeComplete() {
            //No-Op
        }

        @Override
        public void onConnectedDevicesList(int[] bitmap, List<RemoteDevice> list) {
            Log.i(TAG, "onConnectedDevicesList");
            // Stops a second list, delivered after DFU started, from triggering DFU again and
            // registering the receiver twice.
            if (mHasDfuStarted) {
                Log.w(TAG, "DFU already in progress. Skipping onConnectedDevicesList");
                return;
            }
            // An empty list means there is no remote to update, so it is reported as an error.
            if (list == null || list.isEmpty()) {
                Log.w(TAG, "Cannot update remote currently as connected device list is empty");
                //Cannot do much here
                finishFlow(true);
            } else {
                //Start DFU
                RemoteDevice device = list.get(0);
                // Only the first device in the list is updated. The timeout armed after the query
                // is replaced by a fresh two minutes counted from here.
                Log.i(TAG, "Triggering DFU update for remote device:" + device);
                //remove the timeout runnable
                mHandler.removeCallbacks(mDfuTimeoutRunnable);
                //Start a new timeout runnable again
                mHandler.postDelayed(mDfuTimeoutRunnable, DFU_TIMEOUT_MS);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_FORCE_DFU_CHECKED);
                // The broadcast says whether the update actually started. The receiver is
                // registered before the trigger, so a quick answer is not missed.
                mContext.registerReceiver(mDfuReceiver, filter);
                mIsReceiverRegistered = true;
                // A false return means no DFU began. finishFlow(false) then reports no update,
                // because mHasDfuStarted is still false, and it unregisters the receiver
                // registered just above.
                if (!mConnectivityManager.checkAndStartDfu(device)) {
                    Log.i(TAG, "DFU not started for the remote.");
                    finishFlow(false);
                }
            }
        }
    }
}
