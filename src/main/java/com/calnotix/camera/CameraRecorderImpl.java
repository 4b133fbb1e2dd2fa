package com.calnotix.camera;

import android.hardware.Camera;

import com.calnotix.camera.model.RecordSession;

/**
 * The recorder the app uses: each segment runs its own EncoderThread, fed with copies of the
 * preview frames, into the session's raw stream.
 */
public class CameraRecorderImpl extends CameraRecorder {

    /**
     * Null, and nothing started, without a session or an open camera.
     */
    @Override
    public RecordSession.RecordSegment startRecord() {
        if (session == null || camera == null) {
            return null;
        }
        RecordSession.RecordSegment segment = session.addSegment();
        encoderThread = new EncoderThread(session.getRawPath());
        encoderThread.start();
        recording = true;
        return segment;
    }

    @Override
    public void finishSegment() {
        super.finishSegment();
        if (encoderThread != null) {
            encoderThread.finish();
            encoderThread = null;
        }
    }

    @Override
    public RecordSession.RecordSegment getCurrentSegment() {
        return session == null ? null : session.getCurrentSegment();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (recording && encoderThread != null && data != null) {
            encoderThread.offerFrame(data.clone());
        }
        super.onPreviewFrame(data, camera);
    }
}
