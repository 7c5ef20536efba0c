/*
 * Logs each broadcast it receives and aborts it so that lower-priority receivers do not get it.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A basic BroadcastReceiver that absorbs home long-press broadcasts by aborting them.
 */
public class HomeLongPressReceiver extends BroadcastReceiver {
    private static final String TAG = "FOTA-HomeLongPressRcvr";

    public HomeLongPressReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Capturing home long press");

        // abortBroadcast only takes effect for ordered broadcasts, the only kind whose delivery
        // can be cut short.
        abortBroadcast();
    }
}
