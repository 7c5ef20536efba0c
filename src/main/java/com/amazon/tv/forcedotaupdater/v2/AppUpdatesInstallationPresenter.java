/*
 * Starts installing given manifests, decides whether a back press is consumed, and releases
 * resources.
 */
package com.amazon.tv.forcedotaupdater.v2;

import com.amazon.dcp.ota.UpdateManifest;

import java.util.List;

public interface AppUpdatesInstallationPresenter {
    void startInstallation(List<UpdateManifest> manifests);

    boolean handleBackPress();

    void cleanUp();
}
