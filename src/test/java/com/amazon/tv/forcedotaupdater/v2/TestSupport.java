/*
 * Moves the Robolectric main looper and clock forward in fixed 100 ms steps, with a short real
 * sleep before each step so work on other threads can reach the main looper. runFor runs a fixed
 * number of steps, and runUntil steps until a condition holds or a limit is hit. The file also
 * makes manifests with ids unique across tests, and reads views.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, the background threads and the clock; makes manifests.
 */
public final class TestSupport {
    /**
     * The clock moves this much per step, so every duration given to runFor or runUntil is counted
     * in these units.
     */
    private static final long STEP_MS = 100;
    /** Manifest ids stay unique across tests, so listeners of earlier tests never hear of them. */
    private static final AtomicLong sNextManifestId = new AtomicLong(1);

    private TestSupport() {
    }

    public static void runFor(long ms) {
        // Rounds up: 250 ms runs 3 steps.
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    public static void runUntil(String what, BooleanSupplier condition, long maxMs) {
        // The condition is checked before each step, so nothing runs if it already holds. At most
        // maxMs / 100 steps run, rounded up, and then a false condition fails with the message
        // what.
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += STEP_MS) {
            step();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void step() {
        try {
            // The real sleep gives threads running on real time a chance to post to the main
            // looper before it is idled.
            Thread.sleep(3);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        // Runs every main-looper task due within the next 100 ms and advances the system clock by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
    }

    public static UpdateManifest manifest(UpdateState state, long size, Update... updates) {
        // getAndIncrement gives ids 1, 2, 3 and so on across the whole run.
        return new UpdateManifest(sNextManifestId.getAndIncrement(), size, state, updates);
    }

    public static Update update(String packageName, UpdateType type, boolean forced, UpdateState state) {
        return new Update(packageName, type, forced, state);
    }

    public static boolean shown(Activity activity, int id) {
        final View view = activity.findViewById(id);
        // A missing id gives false; isShown also needs the view and all its ancestors to be
        // visible.
        return view != null && view.isShown();
    }

    public static String text(Activity activity, int id) {
        // The id must exist and be a TextView, or this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
