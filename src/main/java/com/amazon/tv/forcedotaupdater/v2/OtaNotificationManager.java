/*
 * Posts and removes the single update-available notification, which is identified by a fixed tag
 * and ID pair. showOtaNotification builds the notification, cancels any earlier one with the same
 * pair and posts the new one. removeOtaNotification cancels that same pair. The body text depends
 * on whether the device reports the TV-screen system feature.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class OtaNotificationManager {

    // Fire TV notification category.
    private static final String CATEGORY_FIRE_TV_NOTIFICATION = "legacy_firetv_notification";

    /**
     * The notification is keyed by the tag together with this ID. Posting and cancelling must use
     * the same pair, or cancel will not remove it.
     */
    private static final int NOTIFICATION_ID = 1234;
    private static final String OTA_NOTIFICATION_TAG="OtaAvailableNotification";

    private final Context mContext;

    private final NotificationManager mNotificationManager;

    public OtaNotificationManager(final Context context,
                                  final NotificationManager notificationManager) {
        mContext = context;
        mNotificationManager = notificationManager;
    }

    public void showOtaNotification() {
        final Notification notification = createOtaNotification();
        // Cancelling first means a repeated call reposts the notification instead of updating the
        // entry already shown.
        mNotificationManager.cancel(OTA_NOTIFICATION_TAG, NOTIFICATION_ID);
        mNotificationManager.notify(OTA_NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    public void removeOtaNotification() {
        mNotificationManager.cancel(OTA_NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    /**
     * Builds the notification telling the user that an update is available.
     */
    Notification createOtaNotification() {
        final String contentTitle = mContext.getString(R.string.ota_notification_title);

        final String contentText;
        // Devices that report this system feature get the smart-TV wording; all other devices get
        // the default text.
        if (mContext.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
            contentText = mContext.getString(R.string.ota_notification_content_text_smart_tv);
        } else {
            contentText =mContext.getString(R.string.ota_notification_content_text);
        }

        final Notification.Builder builder = new Notification.Builder(mContext);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.drawable.ic_toast_tv);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(CATEGORY_FIRE_TV_NOTIFICATION);

        return builder.build();
    }
}
