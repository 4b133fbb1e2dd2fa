package com.calnotix.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes one segment into the session's raw stream (appending to earlier segments): the preview
 * frames handed to offerFrame (NV21) and the microphone's PCM (44.1 kHz mono 16 bit), as chunks of
 * type ('V' or 'A'), time since start in ns, length and data. finish writes what is queued and
 * closes the stream; an interrupt stops at once.
 */
class EncoderThread extends Thread {
    private static final int SAMPLE_RATE = 44100;

    private final String rawPath;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(10);
    private volatile boolean finished;
    private long startNanos;
    private DataOutputStream out;

    EncoderThread(String rawPath) {
        super("camera-encoder");
        this.rawPath = rawPath;
    }

    /**
     * A frame that finds the queue full is dropped.
     */
    void offerFrame(byte[] frame) {
        if (!finished) {
            frames.offer(frame);
        }
    }

    void finish() {
        finished = true;
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        startNanos = System.nanoTime();
        AudioRecord audio = openMicrophone();
        byte[] pcm = new byte[4096];
        try {
            out = new DataOutputStream(new FileOutputStream(rawPath, true));
            while (!finished || !frames.isEmpty()) {
                for (byte[] frame = frames.poll(20, TimeUnit.MILLISECONDS); frame != null; frame = frames.poll()) {
                    writeChunk('V', frame, frame.length);
                }
                if (audio != null && !finished) {
                    int read = audio.read(pcm, 0, pcm.length, AudioRecord.READ_NON_BLOCKING);
                    if (read > 0) {
                        writeChunk('A', pcm, read);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.e("EncoderThread", "encoding stopped: " + e);
        } finally {
            if (audio != null) {
                audio.stop();
                audio.release();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeChunk(char type, byte[] data, int length) throws IOException {
        out.writeByte(type);
        out.writeLong(System.nanoTime() - startNanos);
        out.writeInt(length);
        out.write(data, 0, length);
    }

    /**
     * Null when there is no microphone to be had; the segment is then recorded without sound.
     */
    private static AudioRecord openMicrophone() {
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096) * 2);
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                audio.release();
                return null;
            }
            audio.startRecording();
            return audio;
        } catch (RuntimeException e) {
            Log.e("EncoderThread", "no microphone: " + e);
            return null;
        }
    }
}
