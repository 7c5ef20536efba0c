/*
 * Declares an update check, a DFU start check, cleanup and back-press handling.
 */
package com.amazon.tv.forcedotaupdater.v2;

public interface ForcedOtaPresenter {
    void checkForUpdates(RetryableOtaChecker retryableOtaChecker);

    boolean checkAndStartDfu(String inputDescriptor);

    void cleanUp();

    void onBackPressed();
}
