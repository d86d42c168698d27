// Stand-in for the FastStats client that the plugin ships relocated (its service can't be reached here).
package me.ItemCap.libs.faststats;

import java.util.List;
import java.util.logging.Logger;

import me.ItemCap.libs.faststats.data.Metric;

/**
 * A metrics context: ready() and shutdown() log each metric with the value its supplier gives at
 * that moment, in place of sending it.
 */
public abstract class Context {
    private final Logger logger;
    private final List<Metric> metrics;

    protected Context(Logger logger, List<Metric> metrics) {
        this.logger = logger;
        this.metrics = metrics;
    }

    public void ready() {
        report("ready");
    }

    public void shutdown() {
        report("shutdown");
    }

    private void report(String stage) {
        for (Metric metric : metrics) {
            logger.info("[FastStats] " + stage + ": " + metric.getName() + " = " + metric.value());
        }
    }

    public abstract static class Factory {
        protected final Logger logger;
        protected List<Metric> metrics = List.of();

        protected Factory(Logger logger) {
            this.logger = logger;
        }

        public Factory errorTrackerService(ErrorTracker tracker) {
            tracker.attach(logger);
            return this;
        }

        public abstract Context create();
    }
}
