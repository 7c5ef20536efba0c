package com.amazon.tv.forcedotaupdater.v2;

/**
 * Defines the methods to read or write to the settings DB.
 */
public interface SettingsDbHelper {

    /**
     * Reads from the settings DB.
     *
     * @param key the key to read
     * @return the value, if found
     */
    String readFromSettingsDb(String key);

    /**
     * Writes to the settings DB.
     *
     * @param key the key to write to
     * @param value the value to write
     */
    void writeToSettingsDb(String key, String value);
}
