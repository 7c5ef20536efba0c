package com.amazon.connectivitymanager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the remote-control connectivity service, a device: the connected remotes are set
 * with {@link #setConnectedRemotes}. A firmware update of a remote with newer firmware available
 * starts, is broadcast, and ends with the new version reported. Callbacks are posted to the main
 * thread.
 */
public class ConnectivityManager {
    private static final String ACTION_FORCE_DFU_CHECKED =
            "com.amazon.device.connectivitycontroller.FORCE_DFU_CHECKED";
    /** How long a remote's firmware update takes once started. */
    private static final long DFU_TIME_MS = 3000;

    private static List<RemoteDevice> sConnectedRemotes = new ArrayList<>();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityEventCallback mEventCallback;

    public static synchronized void setConnectedRemotes(RemoteDevice... remotes) {
        sConnectedRemotes = new ArrayList<>(Arrays.asList(remotes));
    }

    private static synchronized List<RemoteDevice> connectedRemotes() {
        return new ArrayList<>(sConnectedRemotes);
    }

    public ConnectivityManager(Context context, final RemoteServiceStatusCallback statusCallback) {
        mContext = context;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                statusCallback.onRemoteServiceConnected(true);
            }
        });
    }

    public synchronized void registerConnectivityEventCallback(ConnectivityEventCallback callback) {
        mEventCallback = callback;
    }

    public synchronized void unregisterConnectivityEventCallback() {
        mEventCallback = null;
    }

    public void cleanup() {
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports the connected remotes to the registered event callback.
     */
    public boolean getConnectedDeviceListAsync(final int deviceType, final int[] deviceTypes) {
        final List<RemoteDevice> remotes = connectedRemotes();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final ConnectivityEventCallback callback = eventCallback();
                if (callback != null) {
                    callback.onConnectedDevicesList(deviceTypes, remotes);
                }
            }
        });
        return true;
    }

    /**
     * Starts a firmware update of a connected remote when newer firmware is available for it.
     *
     * @return false when the remote is not connected
     */
    public boolean checkAndStartDfu(final RemoteDevice device) {
        if (!connectedRemotes().contains(device)) {
            return false;
        }
        final boolean started = device.getAvailableVersion() > device.getVersion();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(new Intent(ACTION_FORCE_DFU_CHECKED).putExtra("started", started));
            }
        });
        if (started) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ConnectivityEventCallback callback = eventCallback();
                    if (callback != null) {
                        callback.onVersionUpdated(device, device.getAvailableVersion());
                    }
                }
            }, DFU_TIME_MS);
        }
        return true;
    }

    private synchronized ConnectivityEventCallback eventCallback() {
        return mEventCallback;
    }
}
