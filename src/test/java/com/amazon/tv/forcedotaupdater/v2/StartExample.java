/*
 * Runs three parts of the app in order against the OTAController and metrics stubs: the background
 * update check, the forced-update screen, then the app-update install screen. Each part is fed a
 * manifest through OTAController.setServer before it starts, and the forced screen is also fed
 * download steps through setStatus. Time moves only inside runFor, in 100 ms ticks. After each
 * tick the visible panels, texts and progress values are printed, but only when they differ from
 * the last print, which is kept in mShown.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.Update;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the app in Robolectric, the way the platform does: the background check, then the forced
 * update screen as the setup wizard opens it, then the app-update install screen. Prints what each
 * component does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Layout ids whose resource entry name is printed as a bracketed label when the view is
     * visible; other views add only their text or progress.
     */
    private static final int[] PANELS = {R.id.ota_checking_for_update, R.id.ota_downloading,
            R.id.ota_network_lost, R.id.ota_fatal_error, R.id.remote_dfu_status_view,
            R.id.remote_dfu_progress, R.id.remote_dfu_completed_view};

    /**
     * Last printed screen description; it starts empty, so the first capture with any content is
     * printed. It is shared across both activities, so a new screen prints only if its description
     * differs from the old one.
     */
    private String mShown = "";

    @Test
    public void start() {
        final Application app = RuntimeEnvironment.getApplication();
        // Manifest id 1, 40,000,000 bytes, Pending, holding one forced App update.
        final UpdateManifest oobeUpdate = new UpdateManifest(1, 40_000_000, UpdateState.Pending,
                new Update("com.amazon.tv.oobe", UpdateType.App, true, UpdateState.Pending));
        // The server is reachable and offers only this manifest; the stub also forgets its last
        // check date here.
        OTAController.setServer(true, oobeUpdate);

        System.out.println("== OtaCheckerService");
        Robolectric.buildService(OtaCheckerService.class).create();
        // A null activity only advances time (500 ms gives 5 ticks) and prints no screen.
        runFor(500, null);
        final NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every notification posted so far; title and text are read from the
        // notification extras.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification posted: "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        System.out.println("== ForcedUpdateActivity, started by the setup wizard");
        // setup() takes the activity through create, start, resume and visible before the first
        // print.
        final ActivityController<ForcedUpdateActivity> forced = Robolectric.buildActivity(
                ForcedUpdateActivity.class, new Intent(app, ForcedUpdateActivity.class)
                        .putExtra(ForcedUpdateActivity.EXTRA_REMOTE_INPUT_DESCRIPTOR, "remote-1"))
                .setup();
        // Shows the screen as it is right after setup, before any time passes.
        printShown(forced.get());
        runFor(500, forced.get());
        for (int progress : new int[] {25, 50, 75}) {
            // Each step moves the offered manifest and posts its status to the listeners of the
            // open controllers; 5000 ms then gives 50 ticks for the screen to react.
            OTAController.setStatus(oobeUpdate, UpdateState.Downloading, progress);
            runFor(5000, forced.get());
        }
        // Downloaded at 100 percent, with 3 s left for the screen to act on it.
        OTAController.setStatus(oobeUpdate, UpdateState.Downloaded, 100);
        runFor(3000, forced.get());
        // Expects the screen to have started another activity: getNextStartedActivity gives the
        // oldest started intent not yet taken, or null when there is none.
        System.out.println("screen ends with: " + shadowOf(app).getNextStartedActivity().toUri(0)
                + " finishing=" + forced.get().isFinishing());

        System.out.println("== AppUpdatesInstallerActivity");
        // Manifest id 2, already Downloaded, with a non-forced App update.
        final UpdateManifest appUpdate = new UpdateManifest(2, 8_000_000, UpdateState.Downloaded,
                new Update("com.example.app", UpdateType.App, false, UpdateState.Downloaded));
        // Replacing the offer means manifest 1 is no longer found by the stub's lookups.
        OTAController.setServer(true, appUpdate);
        // The manifests to install travel as a parcelable list extra under Key_Installable_Updates
        // on the install action.
        final ActivityController<AppUpdatesInstallerActivity> installer = Robolectric.buildActivity(
                AppUpdatesInstallerActivity.class,
                new Intent("com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES")
                        .putParcelableArrayListExtra("Key_Installable_Updates",
                                new ArrayList<>(Arrays.asList(appUpdate))))
                .setup();
        // 3000 ms covers the stub's 1000 ms install delay, if the screen starts an install.
        runFor(3000, installer.get());
        System.out.println("screen ends with: " + shadowOf(app).getNextStartedActivity().toUri(0)
                + " finishing=" + installer.get().isFinishing());
    }

    /** Lets the main looper, the background threads and the clock run for the given time. */
    private void runFor(long ms, android.app.Activity activity) {
        // ms is used in 100 ms ticks, rounded up: 500 gives 5 ticks, 250 gives 3 (t = 0, 100,
        // 200).
        for (long t = 0; t < ms; t += 100) {
            TestSupport.runFor(100);
            if (activity != null) {
                // Printing after every tick shows changes made partway through a run.
                printShown(activity);
            }
        }
    }

    /** Prints the visible panel and its texts whenever they change. */
    private void printShown(android.app.Activity activity) {
        final StringBuilder shown = new StringBuilder();
        // Starts from the activity's content frame, so only the activity's own layout is walked.
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        collect(root, shown);
        // Prints only on change, so a screen that stays the same for many ticks prints once.
        if (!shown.toString().equals(mShown)) {
            mShown = shown.toString();
            System.out.println("shown:" + mShown);
        }
    }

    private void collect(View view, StringBuilder out) {
        // A view that is not visible ends the walk for its whole subtree, so hidden panels add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && Arrays.stream(PANELS).anyMatch(id -> id == view.getId())) {
            out.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append("]");
        }
        // Empty texts are skipped; a visible panel reads like ` [ota_downloading] "text"
        // progress=50`.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Indeterminate bars are skipped because their progress value carries no meaning.
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(" progress=").append(((ProgressBar) view).getProgress());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the output follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
