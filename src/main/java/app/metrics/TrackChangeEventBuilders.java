/*
 * Static factory that returns a new TrackChangeEvent.Builder constructed with the caller's
 * trackType.
 */
package app.metrics;

import android.media.metrics.TrackChangeEvent;

public abstract class TrackChangeEventBuilders {
    public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }
}
