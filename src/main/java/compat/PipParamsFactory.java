package compat;

import android.app.PictureInPictureParams;

public abstract class PipParamsFactory {
    /**
     * PictureInPictureParams exists only from API level 26, so callers need that level or later.
     */
    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
