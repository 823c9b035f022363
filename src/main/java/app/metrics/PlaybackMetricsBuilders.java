/*
 * Static factory that hands out a new PlaybackMetrics.Builder on every call.
 */
package app.metrics;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilders {
    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }
}
