/*
 * Holds seven layouts and keeps at most one of them shown through this holder. setVisibleView
 * hides the layout it last showed, then shows the one for the given integer id and remembers it.
 * getVisibleViewId maps that remembered layout back to its id by reference comparison. The
 * constructor changes no visibility, so whatever state the layouts were inflated with stays until
 * the first switch.
 */
package com.amazon.tv.forcedotaupdater.v2.view;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class OtaViewHolder {
    private static final String TAG = "FOTA-OtaViewHolder";
    private final LinearLayout mCheckOtaUpdatesView;
    private final LinearLayout mDownloadOtaUpdatesView;
    private final LinearLayout mNetworkFailureView;
    private final LinearLayout mOtaErrorView;
    private final LinearLayout mRemoteDfuStatusView;
    private final LinearLayout mRemoteDfuProgressView;
    private final LinearLayout mRemoteDfuCompletedView;
    /**
     * Null until the first setVisibleView call, and then the layout this holder last made visible.
     */
    private LinearLayout mVisibleView;

    /**
     * These ids are the only values setVisibleView acts on, and the values getVisibleViewId
     * returns. They must stay distinct so that the switch and getIdForView agree.
     */
    public static final int CHECKING_UPDATES_ID = 0;
    public static final int DOWNLOADING_UPDATES_ID = 1;
    public static final int NETWORK_LOST_ID = 2;
    public static final int OTA_ERROR_ID = 3;
    public static final int REMOTE_DFU_STATUS_ID = 4;
    public static final int REMOTE_DFU_PROGRESS_ID = 5;
    public static final int REMOTE_DFU_COMPLETED_ID = 6;


    /**
     * The constructor only stores references, so the argument order decides which layout each id
     * controls.
     */
    public OtaViewHolder(final LinearLayout mCheckOtaUpdatesView,
                         final LinearLayout mDownloadOtaUpdatesView,
                         final LinearLayout mNetworkFailureView,
                         final LinearLayout mOtaErrorView,
                         final LinearLayout mRemoteDfuStatusView,
                         final LinearLayout mRemoteDfuProgressView,
                         final LinearLayout mRemoteDfuCompletedView
                                ) {
        this.mCheckOtaUpdatesView = mCheckOtaUpdatesView;
        this.mDownloadOtaUpdatesView = mDownloadOtaUpdatesView;
        this.mNetworkFailureView = mNetworkFailureView;
        this.mOtaErrorView = mOtaErrorView;
        this.mRemoteDfuStatusView = mRemoteDfuStatusView;
        this.mRemoteDfuProgressView = mRemoteDfuProgressView;
        this.mRemoteDfuCompletedView = mRemoteDfuCompletedView;
    }

    public LinearLayout getCheckOtaUpdatesView() {
        return mCheckOtaUpdatesView;
    }

    public LinearLayout getDownloadOtaUpdatesView() {
        return mDownloadOtaUpdatesView;
    }

    public LinearLayout getNetworkFailureView() {
        return mNetworkFailureView;
    }

    public LinearLayout getOtaErrorView() {
        return mOtaErrorView;
    }

    /**
     * The previous layout is hidden before the switch. With an unknown id, for example 9 after
     * showing id 1, the download layout goes GONE and nothing is shown. mVisibleView still holds
     * the download layout, so getVisibleViewId keeps returning 1.
     */
    public void setVisibleView(final int visibleViewId) {
        // On the first call nothing has been shown yet, so there is nothing to hide.
        if (mVisibleView != null) {
            mVisibleView.setVisibility(View.GONE);
        }
        switch (visibleViewId) {
            case CHECKING_UPDATES_ID:
                mCheckOtaUpdatesView.setVisibility(View.VISIBLE);
                mVisibleView = mCheckOtaUpdatesView;
                break;
            case DOWNLOADING_UPDATES_ID:
                mDownloadOtaUpdatesView.setVisibility(View.VISIBLE);
                mVisibleView = mDownloadOtaUpdatesView;
                break;
            case NETWORK_LOST_ID:
                mNetworkFailureView.setVisibility(View.VISIBLE);
                mVisibleView = mNetworkFailureView;
                break;
            case OTA_ERROR_ID:
                mOtaErrorView.setVisibility(View.VISIBLE);
                mVisibleView = mOtaErrorView;
                break;
            case REMOTE_DFU_STATUS_ID:
                mRemoteDfuStatusView.setVisibility(View.VISIBLE);
                mVisibleView = mRemoteDfuStatusView;
                break;
            case REMOTE_DFU_PROGRESS_ID:
                mRemoteDfuProgressView.setVisibility(View.VISIBLE);
                mVisibleView = mRemoteDfuProgressView;
                break;
            case REMOTE_DFU_COMPLETED_ID:
                mRemoteDfuCompletedView.setVisibility(View.VISIBLE);
                mVisibleView = mRemoteDfuCompletedView;
                break;
            default:
                Log.w(TAG, "Trying to switch to an unknown view=" + visibleViewId);
                break;
        }
    }

    /**
     * Before any setVisibleView call, mVisibleView is null and matches no layout, so this returns
     * CHECKING_UPDATES_ID (0).
     */
    public int getVisibleViewId() {
        return getIdForView(mVisibleView);
    }

    /**
     * Comparison is by identity, in order. If the same layout were passed for two constructor
     * arguments, the earlier branch's id would win.
     */
    private int getIdForView(final LinearLayout view) {
        if (view == mCheckOtaUpdatesView) {
            return CHECKING_UPDATES_ID;
        } else if (view == mDownloadOtaUpdatesView) {
            return DOWNLOADING_UPDATES_ID;
        } else if (view == mNetworkFailureView) {
            return NETWORK_LOST_ID;
        } else if (view == mOtaErrorView) {
            return OTA_ERROR_ID;
        } else if (view == mRemoteDfuStatusView) {
            return REMOTE_DFU_STATUS_ID;
        } else if (view == mRemoteDfuProgressView) {
            return REMOTE_DFU_PROGRESS_ID;
        } else if (view == mRemoteDfuCompletedView) {
            return REMOTE_DFU_COMPLETED_ID;
        } else {
            // Covers null, and any layout this holder does not own.
            return CHECKING_UPDATES_ID;
        }
    }

}
