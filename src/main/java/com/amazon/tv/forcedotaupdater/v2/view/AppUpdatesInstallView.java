/*
 * Callbacks an app-install screen implements to show installing text, toggle loading dots, and
 * leave the flow with an action string.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

public interface AppUpdatesInstallView {
    void showInstallingText();
    void showLoadingDots();
    void hideLoadingDots();
    void exitAppInstallFlow(final String actionToLaunch);
}
