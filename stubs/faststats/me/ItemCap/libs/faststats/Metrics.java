// Stand-in for the FastStats client that the plugin ships relocated (its service can't be reached here).
package me.ItemCap.libs.faststats;

import java.util.ArrayList;
import java.util.List;

import me.ItemCap.libs.faststats.data.Metric;

/**
 * The metrics a context reports.
 */
public final class Metrics {
    private final List<Metric> metrics;

    private Metrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    public static final class Factory {
        private final List<Metric> metrics = new ArrayList<>();

        public Factory addMetric(Metric metric) {
            metrics.add(metric);
            return this;
        }

        public Metrics create() {
            return new Metrics(List.copyOf(metrics));
        }
    }
}
