package com.amazon.tv.forcedotaupdater.v2;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

public class RemoteButtonBlocker {

    private static final String TAG = "FOTA-RemoteBtnBlocker";
    private static final String RESTRICT_REMOTE_BUTTONS_KEY = "com.amazon.tv.oobe.RESTRICT_REMOTE_BUTTONS";
    private static final String COMPONENT_HUD_RECEIVER = "com.amazon.tv.forcedotaupdater.v2/.HomeLongPressReceiver";
    private static final int RESTRICT_REMOTE_BUTTONS_VALUE_FALSE = 0;
    private static final int RESTRICT_REMOTE_BUTTONS_VALUE_TRUE = 1;
    private final PackageManager mPackageManager;
    private final GlobalSettingsDbHelper mSettingsDbHelper;

    /**
     * Only a flag: nothing here intercepts BACK, so callers must check isBackPressTrapped
     * themselves.
     */
    private boolean mShouldTrapBackPress;

    public RemoteButtonBlocker(final PackageManager packageManager, final GlobalSettingsDbHelper settingsDbHelper) {
        mPackageManager = packageManager;
        mSettingsDbHelper = settingsDbHelper;
    }

    /**
     * Restricts special remote buttons through the settings database and suppresses the Home long press.
     */
    public void restrictSpecialRemoteButtons() {
        Log.i(TAG, "Restricting remote buttons");
        // SERIAL_EXECUTOR runs restrict and permit writes in call order, so the last call wins.
        // The write may land after this method returns.
        new ToggleRemoteButtonsTask(mSettingsDbHelper, true)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        disableHomeLongPress();
    }

    /**
     * Unblock buttons which were blocked through {@link RemoteButtonBlocker#restrictSpecialRemoteButtons()}.
     */
    public void permitSpecialRemoteButtons() {
        Log.i(TAG, "Permitting remote buttons");
        // This shares the serial queue with the restrict write, so permitting after restricting
        // leaves "0" stored.
        new ToggleRemoteButtonsTask(mSettingsDbHelper, false)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        enableHomeLongPress();
    }

    /**
     * Marks BACK presses as trapped, see {@link RemoteButtonBlocker#isBackPressTrapped}.
     */
    public void enableBackPressTrap() {
        mShouldTrapBackPress = true;
    }

    /**
     * Stops trapping BACK presses, see {@link RemoteButtonBlocker#enableBackPressTrap}
     */
    public void disableBackPressTrap() {
        mShouldTrapBackPress = false;
    }

    /**
     * @return True if BACK button is blocked, false otherwise, see {@link RemoteButtonBlocker#enableBackPressTrap}
     */
    public boolean isBackPressTrapped() {
        return mShouldTrapBackPress;
    }

    /**
     * Enables Home long press (HUD) by disabling the HUD receiver component.
     */
    private void enableHomeLongPress() {
        // The short "package/.Class" form is expanded by unflattenFromString against the package
        // name.
        final ComponentName componentName = ComponentName.unflattenFromString(COMPONENT_HUD_RECEIVER);
        final int enableSetting = mPackageManager.getComponentEnabledSetting(componentName);
        // DEFAULT counts as HUD enabled, so the receiver's default state must leave Home long
        // press working.
        if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            Log.w(TAG, "HUD already enabled");
        } else {
            // The receiver's meaning is inverted: disabling it restores the HUD. DONT_KILL_APP
            // keeps this process running.
            mPackageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Log.i(TAG, "Enabling HUD");
        }
    }

    /**
     * Suppresses Home long press (HUD) by enabling the HUD receiver component.
     */
    private void disableHomeLongPress() {
        final ComponentName componentName = ComponentName.unflattenFromString(COMPONENT_HUD_RECEIVER);
        final int enableSetting = mPackageManager.getComponentEnabledSetting(componentName);
        // Only an explicit ENABLED state counts as suppressed; DEFAULT falls through and is set to
        // ENABLED.
        if (enableSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            Log.w(TAG, "HUD already suppressed");
        } else {
            mPackageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Log.i(TAG, "Suppressing HUD");
        }
    }

    /**
     * Writes the remote button restriction setting in the background.
     */
    private static class ToggleRemoteButtonsTask extends AsyncTask<Void, Void, Void> {
        private final GlobalSettingsDbHelper mSettingsDbHelper;
        private final boolean mShouldRestrictRemoteButtons;

        ToggleRemoteButtonsTask(final GlobalSettingsDbHelper settingsDbHelper, final boolean shouldRestrictRemoteButtons) {
            mSettingsDbHelper = settingsDbHelper;
            mShouldRestrictRemoteButtons = shouldRestrictRemoteButtons;
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            // The setting is stored as the string "1" or "0".
            final int value = mShouldRestrictRemoteButtons
                    ? RESTRICT_REMOTE_BUTTONS_VALUE_TRUE
                    : RESTRICT_REMOTE_BUTTONS_VALUE_FALSE;
            mSettingsDbHelper.writeToSettingsDb(RESTRICT_REMOTE_BUTTONS_KEY, String.valueOf(value));
            Log.i(TAG, "Remote button state toggled");
            return null;
        }
    }
}
