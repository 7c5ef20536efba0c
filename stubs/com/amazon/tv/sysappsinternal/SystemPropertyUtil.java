package com.amazon.tv.sysappsinternal;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Stand-in for the system apps' helper that reads system properties through the platform's hidden
 * android.os.SystemProperties.
 */
public final class SystemPropertyUtil {
    private static final String TAG = "SystemPropertyUtil";

    private SystemPropertyUtil() {
    }

    /**
     * @return the property as an int, or the default when it is unset or cannot be read
     */
    public static int getIntProperty(String key, int defaultValue) {
        try {
            final Method getInt = Class.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, defaultValue);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Cannot read " + key, e);
            return defaultValue;
        }
    }
}
