/*
 * Tests OTAHelper's pure bookkeeping with manifests built by TestSupport, with no server or looper
 * involved. parseAvailableUpdates picks out the forced manifests and sets the OS and OOBE flags.
 * updateStatusMap records the latest status for each manifest, and progress and readiness are
 * computed from those records. areManifestsReadyForInstallation judges a list from the manifests'
 * own states.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.dcp.ota.OTAController.UpdateStatusListener.Status;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OTAHelperTest {
    private final OTAHelper mHelper = new OTAHelper(RuntimeEnvironment.getApplication().getResources());

    @Test
    public void parseAvailableUpdates_keepsUsableForcedUpdatesOnly() {
        // A non-forced OS update and a forced one that already Failed are both dropped, so neither
        // forced nor OS updates are reported.
        final UpdateManifest notForced = manifest(UpdateState.Pending, 1,
                update("os", UpdateType.OS, false, UpdateState.Pending));
        final UpdateManifest failed = manifest(UpdateState.Pending, 1,
                update("os", UpdateType.OS, true, UpdateState.Failed));
        mHelper.parseAvailableUpdates(Arrays.asList(notForced, failed));
        assertFalse(mHelper.hasForcedUpdates());
        assertFalse(mHelper.hasOsUpdates());

        final UpdateManifest oobe = manifest(UpdateState.Pending, 1,
                update("com.amazon.tv.oobe", UpdateType.App, true, UpdateState.Pending));
        // This manifest is kept even though one of its forced updates is Deduped, because another
        // is Pending. Its OS update sets hasOsUpdates, and the OOBE package in the other manifest
        // sets hasOobeUpdate.
        final UpdateManifest twoForced = manifest(UpdateState.Pending, 1,
                update("com.example.app", UpdateType.App, true, UpdateState.Deduped),
                update("com.example.other", UpdateType.App, true, UpdateState.Pending),
                update("os", UpdateType.OS, true, UpdateState.Pending));
        mHelper.parseAvailableUpdates(Arrays.asList(oobe, twoForced));
        // Both usable manifests are returned, in the order given.
        assertEquals(Arrays.asList(oobe, twoForced), mHelper.getForcedUpdateManifests());
        assertTrue(mHelper.hasOsUpdates());
        assertTrue(mHelper.hasOobeUpdate());
    }

    @Test
    public void areManifestsReadyForInstallation_needsEveryManifestDownloaded() {
        final UpdateManifest downloaded = manifest(UpdateState.Downloaded, 1);
        final UpdateManifest pendingWithDownloadedUpdate = manifest(UpdateState.Pending, 1,
                update("a", UpdateType.App, false, UpdateState.Pending),
                update("b", UpdateType.App, false, UpdateState.Downloaded));
        final UpdateManifest pending = manifest(UpdateState.Pending, 1,
                update("a", UpdateType.App, false, UpdateState.Pending));
        final UpdateManifest downloading = manifest(UpdateState.Downloading, 1);

        // An empty list counts as ready.
        assertTrue(mHelper.areManifestsReadyForInstallation(Collections.<UpdateManifest>emptyList()));
        // A Downloaded manifest is ready, and so is a Pending manifest with at least one
        // Downloaded update, even if another update is still Pending.
        assertTrue(mHelper.areManifestsReadyForInstallation(Arrays.asList(downloaded, pendingWithDownloadedUpdate)));
        // A Pending manifest whose update is only Pending is not ready, and one such manifest
        // makes the whole list fail.
        assertFalse(mHelper.areManifestsReadyForInstallation(Arrays.asList(downloaded, pending)));
        assertFalse(mHelper.areManifestsReadyForInstallation(Arrays.asList(downloading)));
    }

    @Test
    public void statuses_giveWeightedProgressAndReadinessOfEveryForcedManifest() {
        // The sizes 200 and 800 weight each manifest's percentage by its share of the 1000 total.
        final UpdateManifest small = manifest(UpdateState.Pending, 200,
                update("a", UpdateType.App, true, UpdateState.Pending));
        final UpdateManifest large = manifest(UpdateState.Pending, 800,
                update("b", UpdateType.App, true, UpdateState.Pending));
        mHelper.parseAvailableUpdates(Arrays.asList(small, large));

        // A status replaces the earlier one for the same manifest. Small is Downloaded but large
        // has no status yet, so nothing is ready; small then drops back to Downloading 50.
        mHelper.updateStatusMap(new Status(small, UpdateState.Downloaded, 100));
        assertFalse(mHelper.isReadyToInstallUpdates());
        mHelper.updateStatusMap(new Status(small, UpdateState.Downloading, 50));
        mHelper.updateStatusMap(new Status(large, UpdateState.Downloading, 25));
        // (200 × 50 + 800 × 25) / 1000 = 30 percent.
        assertEquals(30.0f, mHelper.getDownloadProgress(), 0.001f);
        assertFalse(mHelper.isReadyToInstallUpdates());
        assertTrue(mHelper.areUpdatesInProgress());

        mHelper.updateStatusMap(new Status(small, UpdateState.Downloaded, 100));
        // Small done: (200 × 100 + 800 × 25) / 1000 = 40 percent.
        assertEquals(40.0f, mHelper.getDownloadProgress(), 0.001f);
        mHelper.updateStatusMap(new Status(large, UpdateState.Downloaded, 100));
        // Ready only once every forced manifest is Downloaded.
        assertTrue(mHelper.isReadyToInstallUpdates());
    }
}
