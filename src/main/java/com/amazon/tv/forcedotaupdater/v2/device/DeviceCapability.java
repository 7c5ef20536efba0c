/*
 * Static-only capability checks: the private constructor throws to block instantiation, and the
 * profiles feature is always reported as unsupported.
 */
package com.amazon.tv.forcedotaupdater.v2.device;

public final class DeviceCapability {
    private DeviceCapability() {
        throw new AssertionError("Should not initialize this class");
    }

    public static boolean isProfilesFeatureSupported() {
        return false;
    }
}
