/*
 * Checks which callbacks ConnectivityControllerManager.checkAndStartDfu reports when it runs
 * against the ConnectivityManager stub. The stub's connected remotes are set by each test, and the
 * outcomes are collected by RecordingDfuCallback. Each test compares the full ordered list of
 * events, so an extra or duplicate event also fails it.
 */
package com.amazon.tv.forcedotaupdater.v2.connectivity;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runFor;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityControllerManagerTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own manager and callback.
     */
    private final ConnectivityControllerManager mManager =
            new ConnectivityControllerManager(RuntimeEnvironment.getApplication());
    private final RecordingDfuCallback mCallback = new RecordingDfuCallback();
    /**
     * The callback's synchronized list, read here while the main looper adds to it.
     */
    private final List<String> mEvents = mCallback.mEvents;

    @Test
    public void noConnectedRemote_isAnError() {
        // No arguments leaves the stub with no connected remotes.
        ConnectivityManager.setConnectedRemotes();

        mManager.checkAndStartDfu("remote-1", mCallback);

        // Waits up to 2000 ms for any event, then requires that event to be the only one.
        runUntil("finished", () -> !mEvents.isEmpty(), 2000);
        assertEquals(Arrays.asList("error"), mEvents);
    }

    @Test
    public void refusedTrigger_isNoUpdate() throws InterruptedException {
        // Version 1 with 2 available, so the stub would start an update.
        ConnectivityManager.setConnectedRemotes(new RemoteDevice("remote-1", 1, 2));
        mManager.checkAndStartDfu("remote-1", mCallback);
        // Runs the tasks already posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();

        // The remote goes away between the device list and the trigger.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Moves the clock 100 ms at a time until something is queued on the main looper, at
            // most 200 times (20 s); the real sleep lets other threads post.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // The stub's check tests contains on the connected list, so an empty list makes it return
        // false.
        ConnectivityManager.setConnectedRemotes();
        runUntil("finished", () -> !mEvents.isEmpty(), 1000);
        assertEquals(Arrays.asList("no update"), mEvents);
    }

    @Test
    public void versionUpdateBeforeStart_isIgnored() {
        final RemoteDevice remote = new RemoteDevice("remote-1", 1, 2);
        ConnectivityManager.setConnectedRemotes(remote);
        mManager.checkAndStartDfu("remote-1", mCallback);

        // Takes the manager's private callback by reflection to report a version before the stub's
        // own report, which comes 3000 ms after the start.
        final ConnectivityEventCallback events = ReflectionHelpers.getField(mManager, "mConnectivityCallback");
        events.onVersionUpdated(remote, 2);

        // 10,000 ms covers the stub's 3000 ms update time.
        runUntil("completed", () -> mEvents.contains("completed"), 10_000);
        assertEquals(Arrays.asList("started", "completed"), mEvents);
    }

    @Test
    public void startedBroadcastAfterCleanUp_isIgnored() {
        ConnectivityManager.setConnectedRemotes(new RemoteDevice("remote-1", 1, 2));
        mManager.checkAndStartDfu("remote-1", mCallback);
        runUntil("started", () -> mEvents.contains("started"), 2000);

        // After cleanUp, a FORCE_DFU_CHECKED broadcast with started true must add nothing to the
        // events.
        mManager.cleanUp();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.amazon.device.connectivitycontroller.FORCE_DFU_CHECKED").putExtra("started", true));
        runFor(200);

        assertEquals(Arrays.asList("started"), mEvents);
    }
}
