package com.amazon.client.metrics;

/**
 * Stand-in for the metrics client's factory: creates events and records them.
 */
public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
