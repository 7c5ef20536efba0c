package com.amazon.tv.forcedotaupdater.v2.connectivity;

public interface IRemoteDfuCallback {
    /**
     * Callback triggered when Remote DFU is started.
     *
     */
    void onDfuStarted();

    /**
     * Callback triggered when no Remote DFU updates are found.
     *
     */
    void onNoDfuUpdate();

    /**
     * Callback triggered when Remote DFU is completed.
     *
     */
    void onDfuCompleted();

    /**
     * Callback triggered when there is an error in Remote DFU flow, either because DFU failed or timed out.
     *
     */
    void onDfuError();
}
