/*
 * Static factory that hands out a new PlaybackStateEvent.Builder on every call, keeping no state.
 */
package app.metrics;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventBuilders {
    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
