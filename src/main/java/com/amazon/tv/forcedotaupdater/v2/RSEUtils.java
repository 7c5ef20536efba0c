/*
 * Asks the application singleton's package manager whether the device declares one system feature;
 * the class offers only static members.
 */
package com.amazon.tv.forcedotaupdater.v2;

public final class RSEUtils {
    private static final String TAG = "RSEUtils";

    private RSEUtils() {
        // Throwing also stops construction through reflection, which the private modifier alone
        // does not prevent.
        throw new AssertionError("Shouldn't instantiate objects of this class");
    }

    public static boolean isRseDevice() {
        return FotaApplication.getInstance().getApplicationContext().getPackageManager()
                .hasSystemFeature("com.amazon.hardware.automotive_rear_mode");
    }

}
