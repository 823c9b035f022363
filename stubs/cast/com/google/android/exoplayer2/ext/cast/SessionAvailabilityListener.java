// Stand-in for exoplayer's extension-cast (com.google.android.exoplayer:extension-cast is not served
// at any version): the listener CastPlayer tells when a Cast session starts or ends.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
