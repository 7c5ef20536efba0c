/*
 * Robolectric tests that drive AppUpdatesInstallerActivity through its launch intent. Each test
 * puts manifests on the fake OTA server and passes the same manifests to the activity as a
 * parcelable list extra. It then advances the main looper with the TestSupport helpers and checks
 * the activity's state, the posted notifications and the activity started next. The first test
 * covers app updates that install and end by opening the settings update check. The second covers
 * a list holding an OS update, where the activity closes at once.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runFor;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.shown;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatesInstallerActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity with the install action and the manifests under
     * "Key_Installable_Updates", and setup() takes it through create, start and resume. The
     * manifests are copied into an ArrayList because putParcelableArrayListExtra takes only that
     * type.
     */
    private AppUpdatesInstallerActivity startWith(UpdateManifest... manifests) {
        return Robolectric.buildActivity(AppUpdatesInstallerActivity.class,
                new Intent("com.amazon.tv.forcedotaupdater.v2.action.INSTALL_APP_UPDATES")
                        .putParcelableArrayListExtra("Key_Installable_Updates",
                                new ArrayList<>(Arrays.asList(manifests))))
                .setup().get();
    }

    @Test
    public void appUpdates_installWithBackTrappedThenOpenSettings() {
        final NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the OTA notification first so the test can check that it stays up while installing
        // and is cancelled when the screen ends, going from 1 to 0.
        new OtaNotificationManager(mApp, manager).showOtaNotification();
        final UpdateManifest appUpdate = manifest(UpdateState.Downloaded, 1000,
                update("com.example.app", UpdateType.App, false, UpdateState.Downloaded));
        OTAController.setServer(true, appUpdate);

        final AppUpdatesInstallerActivity activity = startWith(appUpdate);

        runUntil("installing text", () -> shown(activity, R.id.installing_app_updates), 500);
        assertTrue(shown(activity, R.id.installing_app_update_info));
        // Back is pressed during installation and must not finish the screen, so the user cannot
        // leave a half-done install.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(manager).size());

        // Installation finishes on its own within 3 s of looper time. Only then is the
        // notification gone and the settings check-for-updates screen launched.
        runUntil("screen ends", activity::isFinishing, 3000);
        assertEquals(0, shadowOf(manager).size());
        assertEquals("com.amazon.device.settings.about.action.CHECK_FOR_UPDATES",
                shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void osUpdateInList_closesAtOnce() {
        final UpdateManifest osUpdate = manifest(UpdateState.Downloaded, 1000,
                update("os", UpdateType.OS, false, UpdateState.Downloaded));
        OTAController.setServer(true, osUpdate);

        final AppUpdatesInstallerActivity activity = startWith(osUpdate);

        // An OS update in the list makes the activity finish during setup, before any looper time
        // passes, and no other activity is started.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Two seconds later the manifest is still Downloaded, which shows no install was begun for
        // it.
        runFor(2000);
        assertEquals(UpdateState.Downloaded, osUpdate.getState());
    }
}
