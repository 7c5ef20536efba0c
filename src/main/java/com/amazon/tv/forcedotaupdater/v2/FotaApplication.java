/*
 * Process-wide application object: onCreate stores the instance in a static field that getInstance
 * returns, so getInstance gives null before onCreate runs. It also holds state shared across
 * components: a lazily built settings helper, the update manifests, and the input descriptor that
 * ForcedUpdateActivity takes from its intent.
 */
package com.amazon.tv.forcedotaupdater.v2;

import android.app.Application;

import com.amazon.dcp.ota.UpdateManifest;

import java.util.List;

/**
 * Custom Application class for the ForcedOtaUpdater application. Provides
 * common functionality and access to certain data and classes.
 */
public class FotaApplication extends Application {
    public static final String APPLICATION_NAME = "ForcedOtaUpdater";
    private static FotaApplication sInstance;
    private GlobalSettingsDbHelper mGlobalSettingsDbHelper;
    /**
     * ForcedUpdateActivity.exitOtaFlow sets this back to null.
     */
    private List<UpdateManifest> mManifests;
    private String mInputDescriptor = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static FotaApplication getInstance() {
        return sInstance;
    }

    public GlobalSettingsDbHelper getGlobalSettingsHelper() {
        // Built on first request and reused after that, with the application as its context.
        if (mGlobalSettingsDbHelper == null) {
            mGlobalSettingsDbHelper = new GlobalSettingsDbHelper(this);
        }
        return mGlobalSettingsDbHelper;
    }

    public void setManifests(List<UpdateManifest> manifests) {
        mManifests = manifests;
    }

    public List<UpdateManifest> getManifests() {
        return mManifests;
    }

    public void setInputDescriptor(String inputDescriptor) {
        mInputDescriptor = inputDescriptor;
    }

    public String getInputDescriptor() {
        return mInputDescriptor;
    }

}
