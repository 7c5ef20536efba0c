package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the metrics client's event: counters and timers gathered under a program and a
 * source until the event is recorded. Safe to use from several threads.
 */
public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<>();
    private final Map<String, Double> mTimers = new LinkedHashMap<>();
    private final Map<String, Long> mTimerStarts = new LinkedHashMap<>();

    MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        final Double current = mCounters.get(name);
        mCounters.put(name, current == null ? value : current + value);
    }

    public synchronized void addTimer(String name, double timeMs) {
        mTimers.put(name, timeMs);
    }

    public synchronized void startTimer(String name) {
        mTimerStarts.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stopTimer(String name) {
        final Long start = mTimerStarts.remove(name);
        if (start != null) {
            addTimer(name, SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * What a record sends: the program, source, counters and timers. Clears the sent values.
     */
    synchronized String drain() {
        final String text = mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers;
        mCounters.clear();
        mTimers.clear();
        return text;
    }
}
