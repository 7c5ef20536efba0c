/*
 * Contract for the OTA update screen. It switches between checking, downloading, network-lost,
 * error, remote-DFU and install screens, reports the visible layout id, reports download progress,
 * and exits with a flag saying whether the update completed.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

import android.content.Intent;

public interface OtaView {
    void showCheckingUpdates();
    void showDownloadingUpdates();
    void showNetworkLost();
    void hideSlowNetworkMessage();
    void showInstallingUpdates(final String installingText, final Intent installIntent);
    void showSlowNetworkMessage();
    void showOtaError();

    /**
     * @return Currently visible layout's id.
     */
    public int getCurrentLayoutId();

    /**
     * Rewind UX back to network setup.
     */
    void rewindToNetworkSetup();

    void updateDownloadProgress(int numericProgress);
    void showRemoteDfuStatusView(final String statusMsg);
    void showRemoteDfuProgressView();
    void showRemoteDfuCompletedView();
    void showInstallReminder();
    void exitOtaFlow(boolean isOobeUpdated);
}
