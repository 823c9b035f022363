/*
 * Static factory that hands out a new PlaybackErrorEvent.Builder on every call, keeping no state.
 */
package app.metrics;

import android.media.metrics.PlaybackErrorEvent;

public abstract class PlaybackErrorEventBuilders {
    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
        return new PlaybackErrorEvent.Builder();
    }
}
