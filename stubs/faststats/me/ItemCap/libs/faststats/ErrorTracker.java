// Stand-in for the FastStats client that the plugin ships relocated (its service can't be reached here).
package me.ItemCap.libs.faststats;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects errors; once a context uses it, they are logged to that context's logger instead of
 * being sent.
 */
public final class ErrorTracker {
    private volatile Logger logger = Logger.getLogger("FastStats");

    private ErrorTracker() {
    }

    public static ErrorTracker contextAware() {
        return new ErrorTracker();
    }

    void attach(Logger logger) {
        this.logger = logger;
    }

    public void trackError(Throwable error) {
        logger.log(Level.WARNING, "[FastStats] Tracked error: " + error, error);
    }
}
