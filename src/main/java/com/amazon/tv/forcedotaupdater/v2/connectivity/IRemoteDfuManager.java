package com.amazon.tv.forcedotaupdater.v2.connectivity;

public interface IRemoteDfuManager {
    /**
     * Called to initiate remote update on the device.
     * @param inputDescriptor This is the descriptor to be used by manager to compute device access address
     * @param dfuCallback Callback for DFU update
     */
    void checkAndStartDfu(String inputDescriptor, IRemoteDfuCallback dfuCallback);

    /**
     * Calls necessary cleanup
     */
    void cleanUp();
}
