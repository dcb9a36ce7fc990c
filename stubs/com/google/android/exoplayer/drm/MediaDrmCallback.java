// Replacement for ExoPlayer 1.x's MediaDrmCallback (1.x is not served): the type of the DRM
// callback a renderer builder takes; the app passes none and calls nothing on it.
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {
}
