package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.velvitra.app.FilePaths;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tracks of its encoders into one mp4 at the temporary video path. The file is
 * complete once stopRecording returns.
 */
public class Muxer {

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private final List<Encoder> encoders = new ArrayList<>();
    /**
     * The muxer starts when this reaches the number of encoders.
     */
    private int trackCount;
    private boolean started;
    private boolean stopped;
    private boolean released;

    public Muxer() throws IOException {
        outputPath = FilePaths.getTempVideoPath();
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(Encoder encoder) {
        // All encoders must be added before the first addTrack call, since each call compares the
        // count with the list size at that moment.
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (Encoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (Encoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Stops every encoder and waits until each has written its last sample.
     */
    public void stopRecording() {
        synchronized (this) {
            // A second call returns at once, without waiting for the encoders.
            if (stopped) {
                return;
            }
            stopped = true;
            // Wakes encoders blocked in addTrack, so they can drain to end of stream and exit
            // instead of waiting forever.
            notifyAll();
        }
        for (Encoder encoder : encoders) {
            encoder.stopRecording();
        }
        // Joined only after all are told to stop, so they finish in parallel.
        for (Encoder encoder : encoders) {
            encoder.join();
        }
        synchronized (this) {
            // MediaMuxer.stop throws on a muxer that never started.
            if (started) {
                mediaMuxer.stop();
                started = false;
            }
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void release() {
        // Stops first so the file is finished before the muxer is freed.
        stopRecording();
        synchronized (this) {
            if (!released) {
                released = true;
                mediaMuxer.release();
            }
        }
    }

    /**
     * The muxer starts when the last encoder adds its track; until then, or until it stops, the
     * others wait here so no sample is dropped.
     */
    synchronized int addTrack(MediaFormat format) {
        int track = mediaMuxer.addTrack(format);
        // If stop came first the muxer never starts, and every sample is dropped.
        if (++trackCount == encoders.size() && !stopped) {
            mediaMuxer.start();
            started = true;
            notifyAll();
        }
        while (!started && !stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Returns with the muxer not started; this track's samples are then dropped.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples before the start or after the stop are dropped.
        if (started) {
            mediaMuxer.writeSampleData(track, data, info);
        }
    }
}
