// Stand-in for exoplayer's extension-cast (com.google.android.exoplayer:extension-cast is not served
// at any version), with only the members the app calls. It keeps the listener and the media item it
// is given; without Cast devices no session starts, so the listener is never told of one.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer {
    private final CastContext castContext;
    private SessionAvailabilityListener sessionAvailabilityListener;
    private MediaItem mediaItem;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
    }

    public void release() {
        mediaItem = null;
    }
}
