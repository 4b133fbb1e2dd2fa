/*
 * Contract for the recording side: it receives frame data and errors and exposes the segment being
 * recorded.
 */
package com.calnotix.camera;

import com.calnotix.camera.model.RecordSession;

public interface RecordCallback {
    public void onFrameData(byte[] data, int sampleSize);

    public void onError(int code, String msg);

    public RecordSession.RecordSegment getCurrentSegment();
}
