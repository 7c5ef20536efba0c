package com.amazon.dcp.ota;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device OTA service's manifest: a set of updates downloaded and installed
 * together. Its state and download progress are moved by OTAController; the reasons not to install
 * it are what the update server says and stay on the server's copy.
 */
public class UpdateManifest implements Parcelable {
    private final long mId;
    private final long mRemoteFileSize;
    private final List<Update> mUpdates;
    private UpdateState mState;
    private int mDownloadProgress;
    private List<OTAInstallWaitReason> mReasonsNotToInstall = Collections.emptyList();

    public UpdateManifest(long id, long remoteFileSize, UpdateState state, Update... updates) {
        this(id, remoteFileSize, state, Arrays.asList(updates));
    }

    private UpdateManifest(long id, long remoteFileSize, UpdateState state, List<Update> updates) {
        mId = id;
        mRemoteFileSize = remoteFileSize;
        mState = state;
        mUpdates = updates;
    }

    /**
     * Sets what the update server gives as reasons to hold back this manifest's install.
     */
    public UpdateManifest waitingFor(OTAInstallWaitReason... reasons) {
        mReasonsNotToInstall = Arrays.asList(reasons);
        return this;
    }

    public long getId() {
        return mId;
    }

    public long getRemoteFileSize() {
        return mRemoteFileSize;
    }

    public List<Update> getUpdates() {
        return mUpdates;
    }

    public synchronized UpdateState getState() {
        return mState;
    }

    public boolean containsUpdatesOfType(List<UpdateType> types) {
        for (Update update : mUpdates) {
            if (types.contains(update.getUpdateType())) {
                return true;
            }
        }
        return false;
    }

    synchronized void setState(UpdateState state, int downloadProgress) {
        mState = state;
        mDownloadProgress = downloadProgress;
    }

    synchronized int getDownloadProgress() {
        return mDownloadProgress;
    }

    List<OTAInstallWaitReason> getReasonsNotToInstall() {
        return mReasonsNotToInstall;
    }

    @Override
    public String toString() {
        return "UpdateManifest{id=" + mId + ", state=" + getState() + ", updates=" + mUpdates + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mRemoteFileSize);
        dest.writeString(getState().name());
        dest.writeInt(getDownloadProgress());
        dest.writeInt(mUpdates.size());
        for (Update update : mUpdates) {
            dest.writeString(update.getPackageName());
            dest.writeString(update.getUpdateType().name());
            dest.writeInt(update.shouldForceInstall() ? 1 : 0);
            dest.writeString(update.getState().name());
        }
    }

    public static final Creator<UpdateManifest> CREATOR = new Creator<UpdateManifest>() {
        @Override
        public UpdateManifest createFromParcel(Parcel in) {
            final long id = in.readLong();
            final long remoteFileSize = in.readLong();
            final UpdateState state = UpdateState.valueOf(in.readString());
            final int downloadProgress = in.readInt();
            final int count = in.readInt();
            final List<Update> updates = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                updates.add(new Update(in.readString(), UpdateType.valueOf(in.readString()),
                        in.readInt() == 1, UpdateState.valueOf(in.readString())));
            }
            final UpdateManifest manifest = new UpdateManifest(id, remoteFileSize, state, updates);
            manifest.mDownloadProgress = downloadProgress;
            return manifest;
        }

        @Override
        public UpdateManifest[] newArray(int size) {
            return new UpdateManifest[size];
        }
    };
}
