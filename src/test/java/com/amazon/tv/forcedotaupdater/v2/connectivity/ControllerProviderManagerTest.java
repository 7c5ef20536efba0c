/*
 * Tests ControllerProviderManager against a content provider of paired remotes registered under
 * the controller authority. The manager must find the remote by its input descriptor and broadcast
 * FORCE_DFU with that remote's address. It should report started once FORCE_DFU_DONE says the
 * update was triggered, and completed only when a DEVICES_UPDATED re-read shows a changed firmware
 * version.
 */
package com.amazon.tv.forcedotaupdater.v2.connectivity;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runFor;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControllerProviderManagerTest {
    /**
     * The broadcast the manager sends to ask for an update; the test finds it among all sent
     * broadcasts.
     */
    private static final String ACTION_DFU = "com.amazon.device.bluetoothdfu.action.FORCE_DFU";

    /** The paired remotes: address in column 2, firmware version in 3, input descriptor in 12. */
    public static class PairedRemotesProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test can't reach the
         * instance; volatile so a change made by the test is seen by whichever thread queries.
         */
        static volatile String sVersion = "1";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Thirteen columns, c0 to c12, so the descriptor at index 12 fits.
            final String[] columns = new String[13];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = "c" + i;
            }
            final MatrixCursor cursor = new MatrixCursor(columns);
            // A decoy remote that comes first and has another descriptor and version, so a match
            // by position or by first row would pick the wrong address.
            cursor.addRow(new Object[] {0, 0, "00:00", "7", 0, 0, 0, 0, 0, 0, 0, 0, "remote-0"});
            // The remote under test: address AA:BB, with its version read from sVersion on every
            // query.
            cursor.addRow(new Object[] {0, 0, "AA:BB", sVersion, 0, 0, 0, 0, 0, 0, 0, 0, "remote-1"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the other operations below do
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void remoteFoundByDescriptor_isUpdatedOnceItsVersionChanges() {
        // Reset first, since this test changes the static later on.
        PairedRemotesProvider.sVersion = "1";
        Robolectric.setupContentProvider(PairedRemotesProvider.class, "com.amazon.device.controller.provider");
        final ControllerProviderManager manager = new ControllerProviderManager(mApp);

        final RecordingDfuCallback callback = new RecordingDfuCallback();
        manager.checkAndStartDfu("remote-1", callback);

        // Waits up to 2000 ms for a FORCE_DFU broadcast to appear among the sent broadcasts.
        runUntil("DFU requested", () -> shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(intent -> ACTION_DFU.equals(intent.getAction())), 2000);
        // The shadow keeps every sent broadcast, so the first FORCE_DFU one is taken.
        final Intent request = shadowOf(mApp).getBroadcastIntents().stream()
                .filter(intent -> ACTION_DFU.equals(intent.getAction())).findFirst().get();
        assertEquals("AA:BB", request.getStringExtra("macAddress"));

        // The trigger being confirmed should give started.
        mApp.sendBroadcast(new Intent("com.amazon.device.bluetoothdfu.action.FORCE_DFU_DONE")
                .putExtra("dfuTriggered", true));
        // The version still reads 1, so this update must not give completed.
        mApp.sendBroadcast(new Intent("com.amazon.device.controllermanager.DEVICES_UPDATED"));
        runFor(200);
        assertEquals(Arrays.asList("started"), callback.mEvents);

        // Only after the version changes to 2 does a devices update count as completion.
        PairedRemotesProvider.sVersion = "2";
        mApp.sendBroadcast(new Intent("com.amazon.device.controllermanager.DEVICES_UPDATED"));
        runFor(200);
        assertEquals(Arrays.asList("started", "completed"), callback.mEvents);
    }
}
