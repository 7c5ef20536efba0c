/*
 * Sets the device model and hardware features, builds a DeviceImageView, and checks which drawable
 * resource setDefaultImage gives it.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amazon.tv.forcedotaupdater.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceImageViewTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private int logoFor(String model) {
        // amazon.os.Build.MODEL is a public non-final static, so the test can set any model.
        amazon.os.Build.MODEL = model;
        // Nulls the cached device type on the shared DeviceInfo.INSTANCE, so each call starts from
        // null and not from what an earlier model left.
        ReflectionHelpers.setField(DeviceInfo.INSTANCE, "mDeviceType", null);
        final DeviceImageView view = new DeviceImageView(mApp);
        view.setDefaultImage();
        // The shadow reports which resource id the drawable was loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logoFollowsModel() {
        assertEquals(R.drawable.amazon_fire_stick_logo, logoFor("AFTM"));
        assertEquals(R.drawable.amazon_fire_stick_logo, logoFor("AFTT"));
        assertEquals(R.drawable.fire_tv_logo, logoFor("AFTB"));
        // A model that isn't recognised gets the same logo as AFTB.
        assertEquals(R.drawable.fire_tv_logo, logoFor("unknown-model"));
    }

    @Test
    public void tvScreenWithoutSharedLogo_fallsBackToDefaultLogo() {
        // With the tv_screen feature, AFTM no longer gets the stick logo and falls back to
        // fire_tv_logo.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        assertEquals(R.drawable.fire_tv_logo, logoFor("AFTM"));
    }

    @Test
    public void rearSeatDevice_showsRseLogo() {
        // Rear-seat mode together with tv_screen picks the rear-seat logo for the same model.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.hardware.automotive_rear_mode", true);
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.hardware.tv_screen", true);
        assertEquals(R.drawable.rse_logo_firetv, logoFor("AFTM"));
    }
}
