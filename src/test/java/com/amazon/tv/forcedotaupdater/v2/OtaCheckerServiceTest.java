/*
 * Tests OtaCheckerService as a started background check. The test creates the service and waits
 * until it stops itself. It then inspects the notifications posted through the app's
 * NotificationManager, checking that offered updates produce exactly one notification and that an
 * empty offer produces none.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class OtaCheckerServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's notification manager, used to count posted notifications and read their
     * extras.
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void updatesOffered_postsSmartTvNotificationAndStops() {
        // The TV-screen feature makes the service pick the smart-TV content text.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        // One non-forced update is enough to trigger the notification.
        OTAController.setServer(true, manifest(UpdateState.Pending, 100,
                update("com.example.app", UpdateType.App, false, UpdateState.Pending)));

        final ShadowService service = shadowOf(Robolectric.buildService(OtaCheckerService.class).create().get());

        // The service stops itself within 2 s of looper time once the check is done, whatever the
        // outcome.
        runUntil("service stopped", service::isStoppedBySelf, 2000);
        assertEquals(1, mNotifications.size());
        // The single notification carries the standard title and the smart-TV text in its extras.
        final Notification notification = mNotifications.getAllNotifications().get(0);
        assertEquals(mApp.getString(R.string.ota_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(mApp.getString(R.string.ota_notification_content_text_smart_tv),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingOffered_noNotification() {
        // A reachable server with no manifests: the service still stops itself but posts nothing.
        OTAController.setServer(true);

        final ShadowService service = shadowOf(Robolectric.buildService(OtaCheckerService.class).create().get());

        runUntil("service stopped", service::isStoppedBySelf, 2000);
        assertEquals(0, mNotifications.size());
    }
}
