/*
 * Static factory that hands out a new NetworkEvent.Builder on every call.
 */
package app.metrics;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventBuilders {
    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }
}
