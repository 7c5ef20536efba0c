/*
 * Keeps one shared server state in static fields guarded by sLock: reachability, offered
 * manifests, the last check date and the open controllers. Calls other than getLastCheckDate and
 * getReasonsNotToInstallUpdates throw OTAUnavailableException while the server is unreachable.
 * Each controller keeps its listeners per manifest id. moveTo changes a manifest and posts its
 * status to the matching listeners of every open controller. post checks again on the main thread
 * that the listener is still registered, so close or unregister stops any status not yet
 * delivered. startInstallAllUpdates finishes installs 1000 ms later on the main looper, so the
 * test's clock has to be advanced for them to complete.
 */
package com.amazon.dcp.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device OTA service and its update server. What the server offers and whether
 * the service can be reached are set with {@link #setServer}; each download step of a manifest, as
 * the device's downloader makes it, with {@link #setStatus}. Status reports are posted to the main
 * thread, to the listeners of every open controller.
 */
public class OTAController {
    private static final String TAG = "OTAController";
    /** How long an install takes once started. */
    private static final long INSTALL_TIME_MS = 1000;

    private static final Object sLock = new Object();
    private static boolean sReachable;
    private static List<UpdateManifest> sOffered = new ArrayList<>();
    private static Date sLastCheckDate;
    private static final List<OTAController> sOpenControllers = new ArrayList<>();

    private final Map<Long, List<UpdateStatusListener>> mListeners = new HashMap<>();

    public interface UpdateStatusListener {
        void onStatusUpdate(Status status);

        class Status {
            private final UpdateManifest mManifest;
            private final UpdateState mState;
            private final int mDownloadProgress;

            public Status(UpdateManifest manifest, UpdateState state, int downloadProgress) {
                mManifest = manifest;
                mState = state;
                mDownloadProgress = downloadProgress;
            }

            public UpdateManifest getManifest() {
                return mManifest;
            }

            public UpdateState getState() {
                return mState;
            }

            public int getDownloadProgress() {
                return mDownloadProgress;
            }
        }
    }

    /**
     * Sets whether the service can be reached and what its update server offers, and forgets the
     * last check.
     */
    public static void setServer(boolean reachable, UpdateManifest... offered) {
        synchronized (sLock) {
            sReachable = reachable;
            sOffered = new ArrayList<>(Arrays.asList(offered));
            sLastCheckDate = null;
        }
    }

    /**
     * A download step of an offered manifest: its new state and download progress in percent.
     */
    public static void setStatus(UpdateManifest manifest, UpdateState state, int downloadProgress) {
        final UpdateManifest offered = findOffered(manifest.getId());
        if (offered != null) {
            moveTo(offered, state, downloadProgress);
        }
    }

    public OTAController(Context context) {
        synchronized (sLock) {
            sOpenControllers.add(this);
        }
    }

    public List<UpdateManifest> checkForUpdates(UpdateCheckReason reason, UpdateType... types)
            throws OTAUnavailableException {
        synchronized (sLock) {
            ensureReachable();
            Log.i(TAG, "Checking for updates, reason " + reason);
            sLastCheckDate = new Date();
            return offeredOfTypes(Arrays.asList(types));
        }
    }

    public List<UpdateManifest> getAllUpdates(UpdateType type) throws OTAUnavailableException {
        synchronized (sLock) {
            ensureReachable();
            return offeredOfTypes(Arrays.asList(type));
        }
    }

    public Date getLastCheckDate() {
        synchronized (sLock) {
            return sLastCheckDate;
        }
    }

    public List<OTAInstallWaitReason> getReasonsNotToInstallUpdates(UpdateManifest manifest) {
        final UpdateManifest offered = findOffered(manifest.getId());
        return offered == null ? new ArrayList<OTAInstallWaitReason>()
                : new ArrayList<>(offered.getReasonsNotToInstall());
    }

    /**
     * Keeps the listener for the manifest and reports the manifest's current status to it.
     */
    public void registerUpdateListener(UpdateManifest manifest, UpdateStatusListener listener)
            throws OTAUnavailableException {
        final UpdateManifest offered;
        synchronized (sLock) {
            ensureReachable();
            offered = findOffered(manifest.getId());
            List<UpdateStatusListener> listeners = mListeners.get(manifest.getId());
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(manifest.getId(), listeners);
            }
            listeners.add(listener);
        }
        if (offered != null) {
            post(this, listener, new UpdateStatusListener.Status(offered, offered.getState(),
                    offered.getDownloadProgress()));
        }
    }

    public void unregisterStatusListener(UpdateStatusListener listener) {
        synchronized (sLock) {
            for (List<UpdateStatusListener> listeners : mListeners.values()) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Installs every downloaded manifest: each goes to Installing, then to Installed, or to
     * InstallPendingReboot when it holds an OS update. A Pending manifest's downloaded updates are
     * installed too: they become Complete, and the manifest is reported still Pending.
     */
    public void startInstallAllUpdates() throws OTAUnavailableException {
        final List<UpdateManifest> downloaded = new ArrayList<>();
        final List<UpdateManifest> pending = new ArrayList<>();
        synchronized (sLock) {
            ensureReachable();
            for (UpdateManifest manifest : sOffered) {
                if (manifest.getState() == UpdateState.Downloaded) {
                    downloaded.add(manifest);
                } else if (manifest.getState() == UpdateState.Pending && holdsDownloadedUpdate(manifest)) {
                    pending.add(manifest);
                }
            }
        }
        for (final UpdateManifest manifest : downloaded) {
            moveTo(manifest, UpdateState.Installing, 100);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    final boolean isOsUpdate = manifest.containsUpdatesOfType(Arrays.asList(UpdateType.OS));
                    moveTo(manifest, isOsUpdate ? UpdateState.InstallPendingReboot : UpdateState.Installed, 100);
                }
            }, INSTALL_TIME_MS);
        }
        for (final UpdateManifest manifest : pending) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Update update : manifest.getUpdates()) {
                        if (update.getState() == UpdateState.Downloaded) {
                            update.setState(UpdateState.Complete);
                        }
                    }
                    moveTo(manifest, UpdateState.Pending, manifest.getDownloadProgress());
                }
            }, INSTALL_TIME_MS);
        }
    }

    public void close() {
        synchronized (sLock) {
            sOpenControllers.remove(this);
            mListeners.clear();
        }
    }

    private static void ensureReachable() throws OTAUnavailableException {
        if (!sReachable) {
            throw new OTAUnavailableException("OTA service cannot be reached");
        }
    }

    private static boolean holdsDownloadedUpdate(UpdateManifest manifest) {
        for (Update update : manifest.getUpdates()) {
            if (update.getState() == UpdateState.Downloaded) {
                return true;
            }
        }
        return false;
    }

    private static List<UpdateManifest> offeredOfTypes(List<UpdateType> types) {
        final List<UpdateManifest> manifests = new ArrayList<>();
        for (UpdateManifest manifest : sOffered) {
            if (manifest.containsUpdatesOfType(types)) {
                manifests.add(manifest);
            }
        }
        return manifests;
    }

    private static UpdateManifest findOffered(long manifestId) {
        synchronized (sLock) {
            for (UpdateManifest manifest : sOffered) {
                if (manifest.getId() == manifestId) {
                    return manifest;
                }
            }
            return null;
        }
    }

    private static void moveTo(UpdateManifest manifest, UpdateState state, int downloadProgress) {
        manifest.setState(state, downloadProgress);
        final UpdateStatusListener.Status status =
                new UpdateStatusListener.Status(manifest, state, downloadProgress);
        synchronized (sLock) {
            for (OTAController controller : sOpenControllers) {
                final List<UpdateStatusListener> listeners = controller.mListeners.get(manifest.getId());
                if (listeners != null) {
                    for (UpdateStatusListener listener : listeners) {
                        post(controller, listener, status);
                    }
                }
            }
        }
    }

    /**
     * Delivers on the main thread, unless the listener was unregistered or its controller closed
     * in the meantime.
     */
    private static void post(final OTAController controller, final UpdateStatusListener listener,
            final UpdateStatusListener.Status status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final List<UpdateStatusListener> listeners;
                synchronized (sLock) {
                    listeners = controller.mListeners.get(status.getManifest().getId());
                    if (listeners == null || !listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onStatusUpdate(status);
            }
        });
    }
}
