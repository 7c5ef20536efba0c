/*
 * Tests RemoteButtonBlocker's two switches. A restrict call writes "1" under the
 * RESTRICT_REMOTE_BUTTONS global setting and enables HomeLongPressReceiver; a permit call writes
 * "0" and disables it. The test registers its own receiver for the home long-press action to check
 * that, while restricted, the broadcast never reaches it.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteButtonBlockerTest {
    private static final String KEY = "com.amazon.tv.oobe.RESTRICT_REMOTE_BUTTONS";
    private static final String ACTION_HOME_LONG_PRESS = "com.amazon.tv.forcedotaupdater.v2.action.HOME_LONG_PRESS";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final GlobalSettingsDbHelper mSettings = new GlobalSettingsDbHelper(mApp);
    private final ComponentName mReceiver = new ComponentName(mApp, HomeLongPressReceiver.class);
    /**
     * Set by the test's receiver if a home long-press broadcast reaches it.
     */
    private boolean mHomeLongPressHandled;

    @Test
    public void restrictThenPermit_togglesSettingAndHomeLongPressReceiver() {
        final PackageManager packageManager = mApp.getPackageManager();
        final RemoteButtonBlocker blocker = new RemoteButtonBlocker(packageManager, mSettings);
        // A low-priority dynamic receiver that stands in for normal handling of the long press.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mHomeLongPressHandled = true;
            }
        }, new IntentFilter(ACTION_HOME_LONG_PRESS));

        blocker.restrictSpecialRemoteButtons();
        // The setting is polled for rather than read once, so the write may land after
        // restrictSpecialRemoteButtons returns.
        runUntil("restricted", () -> "1".equals(mSettings.readFromSettingsDb(KEY)), 1000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(mReceiver));
        // Sent as an ordered broadcast; while restricted, the test's receiver is never called for
        // it.
        mApp.sendOrderedBroadcast(new Intent(ACTION_HOME_LONG_PRESS), null);
        TestSupport.runFor(200);
        assertFalse(mHomeLongPressHandled);

        blocker.permitSpecialRemoteButtons();
        runUntil("permitted", () -> "0".equals(mSettings.readFromSettingsDb(KEY)), 1000);
        // Permitting writes "0" and sets the receiver component to disabled, not merely back to
        // default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(mReceiver));
    }
}
