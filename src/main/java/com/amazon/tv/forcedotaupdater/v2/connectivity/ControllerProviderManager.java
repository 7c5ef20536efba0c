/*
 * Forces a firmware update of a paired remote on a private worker thread. It looks up the remote's
 * address and version in the controller content provider by input descriptor, retrying while the
 * version is missing, then broadcasts a DFU request and listens for replies. A DFU-done broadcast
 * either ends the flow or, when DFU was triggered, restarts a timeout. A devices-updated broadcast
 * ends the flow once the provider reports a version different from the stored one. finishFlow
 * unregisters the receivers and reports one outcome per call, and cleanUp drops the callback and
 * stops the worker looper.
 */
package com.amazon.tv.forcedotaupdater.v2.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.TimeUnit;

class ControllerProviderManager implements IRemoteDfuManager {
    private static final String TAG = "FOTA-CtrlProvManager";
    /**
     * Armed once before the DFU request and re-armed when DFU is triggered, so the whole wait can
     * reach about four minutes: two for the trigger reply and two more for the version change.
     */
    private static final long DFU_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);
    private static final String ACTION_DFU_INTIATED = "com.amazon.device.bluetoothdfu.action.FORCE_DFU";
    private static final String ACTION_DFU_DONE = "com.amazon.device.bluetoothdfu.action.FORCE_DFU_DONE";
    private static final String DEVICE_ADDRESS = "macAddress";
    private static final String ACTION_DEVICE_UPDATED = "com.amazon.device.controllermanager.DEVICES_UPDATED";
    private static final String EXTRA_DFU_ERROR = "forceDfuError";
    private static final String EXTRA_DFU_TRIGGERED = "dfuTriggered";
    private static final Uri PAIRED_URI = Uri.parse("content://com.amazon.device.controller.provider/device");
    /**
     * These are positional indexes into rows queried with a null projection, so they depend on the
     * provider's column order.
     */
    private static final int COLUMN_TYPE_ADDRESS = 2;
    private static final int COLUMN_TYPE_VERSION = 3;
    private static final int COLUMN_INPUT_DESCRIPTOR_ID = 12;
    /**
     * With 30 retries one second apart, the version lookup runs up to 31 times over roughly 30
     * seconds before it gives up.
     */
    private static final long FETCH_DEVICE_INFO_RETRY_INTERVAL_IN_MS = TimeUnit.SECONDS.toMillis(1);
    private static final long FETCH_DEVICE_INFO_MAX_RETRY_ATTEMPT = 30;
    private final Context mContext;
    private final Handler mHandler;
    private boolean mIsRemoteUpdated;
    /**
     * Set only when a matching row is found; a failed or empty lookup leaves the earlier values in
     * place.
     */
    private String mRemoteDeviceAddress = null, mRemoteDeviceVersion = null;
    private boolean mIsReceiversRegistered;
    private IRemoteDfuCallback mCallback;
    private String mInputDescriptor;

    ControllerProviderManager(Context context) {
        mContext = context;
        // The dedicated thread keeps provider queries and retry delays off the caller's thread;
        // cleanUp quits its looper.
        final HandlerThread workThread = new HandlerThread(TAG);
        workThread.start();
        mHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void checkAndStartDfu(final String inputDescriptor, final IRemoteDfuCallback callback) {
        mInputDescriptor = inputDescriptor;
        Log.i(TAG, "CheckAndStartDfu flow initiated");
        mCallback = callback;
        // The lookup always starts on the worker thread; this method returns at once and results
        // arrive through the callback.
        mHandler.post(fetchDeviceInfoRunnable);
    }

    @Override
    public synchronized void cleanUp() {
        mCallback = null;
        unregisterReceivers();
        mHandler.getLooper().quitSafely();
    }

    private void sendDfuBroadcast(String deviceAddress) {
        Intent dfuIntent = new Intent(ACTION_DFU_INTIATED);
        dfuIntent.putExtra(DEVICE_ADDRESS, deviceAddress);
        mContext.sendBroadcast(dfuIntent);
    }

    private final Runnable fetchDeviceInfoRunnable = new Runnable() {
        // Belongs to this single runnable instance, so it keeps counting across later
        // checkAndStartDfu calls on the same manager.
        private int mRetryCount = 0;

        @Override
        public void run() {
            fetchRemoteDeviceInfo(mInputDescriptor);
            // A missing address, meaning no matching row or a failed query, is treated as final
            // and is not retried.
            if (mRemoteDeviceAddress == null) {
                Log.e(TAG, "Could not fetch remote address; skipping the update check");
                finishFlow(true);
                return;
            }
            if (mRemoteDeviceVersion != null) {
                Log.i(TAG, "Triggering Remote DFU.");
                // The timeout is posted before registering and broadcasting, so the flow still
                // ends if no reply ever comes.
                mHandler.postDelayed(mDfuTimeoutRunnable, DFU_TIMEOUT_MS);
                registerReceivers();
                sendDfuBroadcast(mRemoteDeviceAddress);
            } else if (mRetryCount < FETCH_DEVICE_INFO_MAX_RETRY_ATTEMPT) {
                mRetryCount++;
                Log.w(TAG, "Invalid version fetched for the remote. Retrying after " + FETCH_DEVICE_INFO_RETRY_INTERVAL_IN_MS + " ms.");
                mHandler.postDelayed(this, FETCH_DEVICE_INFO_RETRY_INTERVAL_IN_MS);
            } else {
                Log.e(TAG, "Failed to fetch current remote version after retries.");
                finishFlow(true);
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

    /**
     * Registered without a handler, so onReceive runs on the main thread rather than the worker.
     */
    private final BroadcastReceiver mDeviceUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_DEVICE_UPDATED)) {
                Log.i(TAG, "Received Device updated intent");
                String currRemoteVersion = getRemoteVersion(mRemoteDeviceAddress);
                Log.i(TAG, "previous remote version=" + mRemoteDeviceVersion + ", current remoteversion=" + currRemoteVersion);
                // A changed version is taken as proof that the update landed, and an unchanged one
                // keeps waiting. A null current version also counts as changed, because
                // equals(null) is false.
                if ((mRemoteDeviceVersion != null) && !mRemoteDeviceVersion.equals(currRemoteVersion)) {
                    mHandler.removeCallbacks(mDfuTimeoutRunnable);
                    mIsRemoteUpdated = true;
                    finishFlow(false);
                }
            }
        }
    };

    private final BroadcastReceiver mDfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent reports either a DFU error or whether DFU was triggered
            if (intent.hasExtra(EXTRA_DFU_ERROR)) {
                Log.wtf(TAG, "EXTRA_DFU_ERROR happened:: " + intent.getStringExtra(EXTRA_DFU_ERROR));
            } else if (intent.hasExtra(EXTRA_DFU_TRIGGERED)) {
                if (intent.getBooleanExtra(EXTRA_DFU_TRIGGERED, false)) {
                    Log.i(TAG, "DFU has been triggered. " + "Waiting for Device updated intent");
                    mCallback.onDfuStarted();
                    mHandler.removeCallbacks(mDfuTimeoutRunnable);
                    // Restarting the timeout makes the two minutes count from the DFU start while
                    // waiting for the devices-updated broadcast.
                    mHandler.postDelayed(mDfuTimeoutRunnable, DFU_TIMEOUT_MS);
                } else {
                    Log.i(TAG, "No remote updates has been found.");
                    mHandler.removeCallbacks(mDfuTimeoutRunnable);
                    finishFlow(false);
                }
                return;
            }
            // Stop the timeout handler if an error occurred or intent not recognized
            mHandler.removeCallbacks(mDfuTimeoutRunnable);
            finishFlow(true);
        }
    };

    /**
     * The flag lets unregisterReceivers skip the unregister calls when nothing is registered,
     * because Context.unregisterReceiver throws IllegalArgumentException for an unregistered
     * receiver.
     */
    private void registerReceivers() {
        registerReceiver(mDfuReceiver, ACTION_DFU_DONE);
        registerReceiver(mDeviceUpdatedReceiver, ACTION_DEVICE_UPDATED);
        mIsReceiversRegistered = true;
    }

    private void registerReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        mContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        if (mIsReceiversRegistered) {
            mContext.unregisterReceiver(mDfuReceiver);
            mContext.unregisterReceiver(mDeviceUpdatedReceiver);
            mIsReceiversRegistered = false;
        }
    }

    /**
     * Scans every provider row and takes the first row whose descriptor matches. Any throwable is
     * logged and swallowed, which leaves the fields unchanged, so the caller sees the same result
     * as a failed lookup.
     */
    private void fetchRemoteDeviceInfo(String inputDescriptor) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(PAIRED_URI, null, null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                Log.w(TAG, "Empty cursor while fetching remote device address");
                return;
            }
            if (cursor.moveToFirst()) {
                // The loop is bounded by getCount, so moveToNext never needs its return value
                // checked.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String cursorInputDescriptor = cursor.getString(COLUMN_INPUT_DESCRIPTOR_ID);
                    if (cursorInputDescriptor.equals(inputDescriptor)) {
                        mRemoteDeviceAddress = cursor.getString(COLUMN_TYPE_ADDRESS);
                        mRemoteDeviceVersion = cursor.getString(COLUMN_TYPE_VERSION);
                        Log.i(TAG, "RemoteDeviceVersion : " + mRemoteDeviceVersion);
                        return;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "Error in fetching remote info.", throwable);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the same row scan keyed by device address and returns null when nothing matches.
     * Exceptions are not caught here, so they reach the receiver that calls it.
     */
    private String getRemoteVersion(String deviceAddress) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(PAIRED_URI, null, null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                Log.w(TAG, "Empty cursor while fetching remote device address");
                return null;
            }
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String cursorDeviceAddress = cursor.getString(COLUMN_TYPE_ADDRESS);
                    if (cursorDeviceAddress.equals(deviceAddress)) {
                        return cursor.getString(COLUMN_TYPE_VERSION);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Precedence matters: error wins, then mIsRemoteUpdated, which only the devices-updated
     * receiver sets, and otherwise no update is reported.
     */
    private synchronized void finishFlow(boolean error) {
        // Unregistering comes first, so no later broadcast can report again, even when the
        // callback has already been cleared.
        unregisterReceivers();
        if (mCallback == null) {
            Log.e(TAG, "Null callback");
            return;
        }
        if (error) {
            mCallback.onDfuError();
        } else if (mIsRemoteUpdated) {
            mCallback.onDfuCompleted();
        } else {
            mCallback.onNoDfuUpdate();
        }
    }
}
