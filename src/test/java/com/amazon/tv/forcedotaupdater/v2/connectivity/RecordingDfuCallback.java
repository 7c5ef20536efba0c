/*
 * Turns each DFU outcome into a fixed word in one shared list, which the tests compare against an
 * expected order.
 */
package com.amazon.tv.forcedotaupdater.v2.connectivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records what a remote DFU manager reports, in order.
 */
class RecordingDfuCallback implements IRemoteDfuCallback {
    /**
     * A synchronized list, because the events are added on the main looper while tests read them
     * from the test thread.
     */
    final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onDfuStarted() {
        mEvents.add("started");
    }

    @Override
    public void onNoDfuUpdate() {
        mEvents.add("no update");
    }

    @Override
    public void onDfuCompleted() {
        mEvents.add("completed");
    }

    @Override
    public void onDfuError() {
        mEvents.add("error");
    }
}
