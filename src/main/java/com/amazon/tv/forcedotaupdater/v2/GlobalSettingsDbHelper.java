/*
 * Implements SettingsDbHelper by reading and writing string values in Settings.Global through the
 * context's content resolver.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.content.Context;
import android.provider.Settings;

public class GlobalSettingsDbHelper implements SettingsDbHelper {
    private Context mContext;

    public GlobalSettingsDbHelper(final Context context) {
        mContext = context;
    }

    @Override
    public String readFromSettingsDb(final String key) {
        // Settings.Global.getString returns null when the key has no value.
        return Settings.Global.getString(mContext.getContentResolver(), key);
    }

    @Override
    public void writeToSettingsDb(final String key, final String val) {
        Settings.Global.putString(mContext.getContentResolver(), key, val);
    }
}
