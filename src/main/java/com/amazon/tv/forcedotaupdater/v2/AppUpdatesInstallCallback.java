/*
 * Reports an app-update install's outcome: a typed reason it could not begin, that it began, or
 * completion with a success flag.
 */
package com.amazon.tv.forcedotaupdater.v2;

public interface AppUpdatesInstallCallback {

    enum AppInstallErrorType {
        MANIFESTS_NULL,
        HAS_OS_UPDATES,
        UPDATES_NOT_READY,
        OTA_EXCEPTION,
        OTHER_EXCEPTION
    }

    void onInstallBeginFailure(AppInstallErrorType errorType);

    void onInstallBeginSuccess();

    void onInstallComplete(boolean allSucceeded);
}
