package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the LAME-based MP3 recorder: no microphone. While recording, a thread appends a
 * silent MPEG-1 Layer III frame (128 kbit/s, 44.1 kHz, mono: 1152 samples, about 26 ms) to the file
 * every 26 ms, so the clip is as long as the time recorded; stop() closes it.
 */
public class MP3Recorder {
    // Frame header FF FB 90 C0, then zero side info and main data, which decode to silence.
    private static final byte[] SILENT_FRAME = Arrays.copyOf(
            new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 417);

    private File recordFile;
    private volatile boolean recording;
    private Thread thread;

    public void setRecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) return;
        final OutputStream out = new FileOutputStream(recordFile);
        recording = true;
        thread = new Thread(() -> {
            try (OutputStream o = out) {
                while (recording) {
                    o.write(SILENT_FRAME);
                    Thread.sleep(26);
                }
            } catch (IOException | InterruptedException e) {
                recording = false;
            }
        }, "mp3-recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** A quiet room's level while recording, else 0. */
    public int getVolume() {
        return recording ? 100 : 0;
    }
}
