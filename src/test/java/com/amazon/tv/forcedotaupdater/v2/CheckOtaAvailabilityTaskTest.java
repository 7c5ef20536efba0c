/*
 * Tests CheckOtaAvailabilityTask in forced-only mode against the fake OTA server. checkForcedOnly
 * runs one task, waits on the main looper until a callback sets mResult, and returns the callback
 * as a short string: "none", "available:<downloaded>" or "failed:<message>". The tests show when a
 * check reports no updates, when it reports downloaded forced updates, and when the same data
 * makes it fail instead.
 */
package com.amazon.tv.forcedotaupdater.v2;

import static com.amazon.tv.forcedotaupdater.v2.TestSupport.manifest;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.runUntil;
import static com.amazon.tv.forcedotaupdater.v2.TestSupport.update;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAInstallWaitReason;
import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.dcp.ota.UpdateState;
import com.amazon.dcp.ota.UpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckOtaAvailabilityTaskTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the outcome of the latest check. It is reset to null before each run so runUntil can
     * tell when the new result has arrived.
     */
    private String mResult;

    private String checkForcedOnly(OTAController controller) {
        mResult = null;
        new CheckOtaAvailabilityTask(controller, new OTAHelper(mApp.getResources()),
                new CheckOtaAvailabilityTask.OtaAvailabilityResultCallback() {
                    @Override
                    public void onFailedToGetUpdates(String message) {
                        mResult = "failed:" + message;
                    }

                    @Override
                    public void onOtaAvailable(List<UpdateManifest> manifests, boolean downloaded) {
                        mResult = "available:" + downloaded;
                    }

                    @Override
                    public void onNoUpdatesFound() {
                        mResult = "none";
                    }
                }, true).execute();
        runUntil("result", () -> mResult != null, 1000);
        return mResult;
    }

    @Test
    public void noForcedUpdate_isNoUpdateOnlyOnceTheServerWasReached() {
        // The server offers only a non-forced app update, so a forced-only check has nothing to
        // report.
        OTAController.setServer(true, manifest(UpdateState.Downloaded, 1,
                update("a", UpdateType.App, false, UpdateState.Downloaded)));

        assertEquals("none", checkForcedOnly(new OTAController(mApp)));
        // The same server data fails with the message "Exception" when the controller reports no
        // last check date. So "none" is given only when a check is known to have reached the
        // server.
        assertEquals("failed:Exception", checkForcedOnly(new OTAController(mApp) {
            @Override
            public Date getLastCheckDate() {
                return null;
            }
        }));
    }

    @Test
    public void visibleInstallBlocker_failsTheCheck() {
        final UpdateManifest forced = manifest(UpdateState.Downloaded, 1,
                update("a", UpdateType.App, true, UpdateState.Downloaded));
        OTAController.setServer(true, forced);
        assertEquals("available:true", checkForcedOnly(new OTAController(mApp)));

        // Marking the forced manifest as waiting on a visible install blocker turns the same check
        // into a failure with a null message.
        forced.waitingFor(new OTAInstallWaitReason(OTAInstallWaitReason.Severity.VisibleInstallBlocker));
        assertEquals("failed:null", checkForcedOnly(new OTAController(mApp)));
    }
}
