package io.agora.videoprp;

import android.content.Context;

/**
 * Stand-in for the Agora video enhancement plug-in: there are no frames to enhance, so it does
 * nothing and reports success.
 */
public class AgoraYuvEnhancer {
    public AgoraYuvEnhancer(Context context) {
    }

    public int StartPreProcess() {
        return 0;
    }

    public int StopPreProcess() {
        return 0;
    }
}
