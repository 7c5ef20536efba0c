/*
 * Shows a device logo, chosen when the view finishes inflating. A remote-screen device gets its
 * own logo. A device with the TV-screen system feature tries a logo drawable from a separate
 * resource package. Any other device is mapped from its model, through DeviceInfo, to a stick or
 * box logo. Every branch ends by setting some drawable, so the view is never left without an
 * image.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.amazon.tv.forcedotaupdater.v2.FotaApplication;
import com.amazon.tv.forcedotaupdater.v2.R;
import com.amazon.tv.forcedotaupdater.v2.RSEUtils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public class DeviceImageView extends ImageView {
    private static final String TAG = "FOTA-DeviceImageView";
    private final Context mContext;

    // a package that has all logos for every device.
    private static final String OOBE_RESOURCE_PACKAGE_NAME = "com.amazon.tv.ooberesource";
    private static final String OOBE_LOGO = "oobe_firetv_logo";
    private static final String OOBE_LOGO_RESOURCE_TYPE = "drawable";

    // system property to distinguish prod devices from non-prod devices.
    private static final String SYSTEM_PROPERTY_BOOT_PROD = "ro.boot.prod";
    /**
     * A default of 1 means that a device without the property counts as prod, so the external logo
     * is still tried.
     */
    private static final int SYSTEM_PROPERTY_BOOT_PROD_DEFAULT_VALUE = 1;

    public DeviceImageView(final Context context) {
        super(context);
        mContext = context;
    }

    public DeviceImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DeviceImageView(final  Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The checks run in order, so the remote-screen check wins even on a device that also reports
     * the TV-screen feature.
     */
    public void setDefaultImage() {
        if (RSEUtils.isRseDevice()) {
            setImageResource(R.drawable.rse_logo_firetv);
        } else if (mContext.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
            setSmartTvLogo();
        } else {
            // DEVICE_148 and TANK get the stick logo. BUELLER and any unrecognised model, which
            // DeviceInfo already maps to BUELLER, get the general Fire TV logo.
            switch (DeviceInfo.INSTANCE.getDeviceType()) {
                case DEVICE_148:
                case TANK:
                    setImageResource(R.drawable.amazon_fire_stick_logo);
                    break;
                case BUELLER:
                default:
                    setImageResource(R.drawable.fire_tv_logo);
            }
        }
    }

    private void setSmartTvLogo() {
        final boolean isProdPropertySet = SystemPropertyUtil.getIntProperty(SYSTEM_PROPERTY_BOOT_PROD,
                SYSTEM_PROPERTY_BOOT_PROD_DEFAULT_VALUE) == 1;
        Log.i(TAG, "isProdPropertySet: " + isProdPropertySet);

        if (isProdPropertySet) {
            final PackageManager pm = FotaApplication.getInstance().getPackageManager();
            try {
                final Resources res = pm.getResourcesForApplication(OOBE_RESOURCE_PACKAGE_NAME);
                // getIdentifier returns 0 when no drawable of that name exists. getDrawable(0)
                // then throws Resources.NotFoundException, which the catch below handles.
                final int drawableId = res.getIdentifier(OOBE_LOGO, OOBE_LOGO_RESOURCE_TYPE, OOBE_RESOURCE_PACKAGE_NAME);
                final Drawable drawable = res.getDrawable(drawableId, null);
                setImageDrawable(drawable);
                // Returning here skips the built-in fallback once the external logo is set.
                return;
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException exception) {
                Log.e(TAG, "Logo not found; default logo set " + exception);
            }
        }
        // Reached when the prod property is not 1, or when the package or the drawable could not
        // be found.
        setImageResource(R.drawable.fire_tv_logo);
    }

    /**
     * Choosing the image here lets a view declared in XML show its logo without the caller
     * invoking setDefaultImage.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setDefaultImage();
    }
}
