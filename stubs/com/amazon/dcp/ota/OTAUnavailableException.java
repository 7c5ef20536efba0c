package com.amazon.dcp.ota;

/**
 * Stand-in for the device OTA service's error: the service or its update server cannot be reached.
 */
public class OTAUnavailableException extends Exception {
    public OTAUnavailableException(String message) {
        super(message);
    }
}
