package com.velvitra.encoder;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * One track of a recording: a MediaCodec drained into the muxer on the encoder's own thread.
 * The thread starts in prepare and ends after stopRecording has drained the codec to its end of
 * stream.
 */
public abstract class Encoder implements Runnable {

    public interface Listener {
        void onPrepared(Encoder encoder);

        void onStopped(Encoder encoder);
    }

    /**
     * 10 ms for every codec dequeue.
     */
    static final int TIMEOUT_US = 10000;
    /**
     * Empty polls after the end of stream was signalled before draining gives up, about one second.
     */
    private static final int EOS_TRIES = 100;

    protected final Muxer muxer;
    private final Listener listener;
    protected MediaCodec codec;
    /**
     * Written by the caller's thread, read by the capture and encoder threads.
     */
    protected volatile boolean capturing;

    private final Object lock = new Object();
    /**
     * Requests coalesce: several frameAvailable calls before the thread wakes lead to one
     * onRequest and one drain.
     */
    private int pendingRequests;
    private boolean stopRequested;
    private Thread thread;

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int trackIndex = -1;
    private long lastPtsUs;

    Encoder(Muxer muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        // Every encoder made with a muxer counts toward the tracks that muxer waits for before
        // starting.
        muxer.addEncoder(this);
    }

    /**
     * Creates and configures the codec; it is started by prepare.
     */
    abstract MediaCodec createCodec() throws IOException;

    /**
     * Runs on the encoder thread before each drain.
     */
    void onRequest() {
    }

    /**
     * Runs on the encoder thread once stop is requested, before the last drain.
     */
    abstract void signalEndOfStream();

    void prepare() throws IOException {
        codec = createCodec();
        // The codec is started before the thread exists, so drain never sees an unstarted codec.
        codec.start();
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    void startRecording() {
        capturing = true;
    }

    void stopRecording() {
        // Cleared first, so capture loops stop feeding input before end of stream is signalled.
        capturing = false;
        synchronized (lock) {
            stopRequested = true;
            lock.notifyAll();
        }
    }

    void join() {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Asks the encoder thread to handle new input and drain the codec; false once stopped.
     */
    public boolean frameAvailable() {
        synchronized (lock) {
            if (stopRequested) {
                return false;
            }
            pendingRequests++;
            lock.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        boolean stop = false;
        while (!stop) {
            synchronized (lock) {
                while (pendingRequests == 0 && !stopRequested) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is taken as a stop, so the thread still signals end of
                        // stream, drains and releases.
                        stopRequested = true;
                    }
                }
                stop = stopRequested;
                pendingRequests = 0;
            }
            // Also runs on the stop pass, before end of stream is signalled.
            onRequest();
            if (stop) {
                signalEndOfStream();
            }
            drain(stop);
        }
        release();
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without end of stream the first empty poll ends the drain; with it, up to 100
                // empty polls in total, since tries is not reset when output arrives.
                if (!endOfStream || ++tries > EOS_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Blocks until every encoder of the muxer has its track, or the muxer stops.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config data is already in the output format given to addTrack.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                // Output that arrives before the track is added is released unwritten.
                if (bufferInfo.size > 0 && trackIndex >= 0) {
                    // The muxer needs timestamps that never go back within a track.
                    bufferInfo.presentationTimeUs = Math.max(bufferInfo.presentationTimeUs, lastPtsUs);
                    // For example, a sample at 990 after one at 1000 is written at 1000.
                    lastPtsUs = bufferInfo.presentationTimeUs;
                    muxer.writeSampleData(trackIndex, codec.getOutputBuffer(index), bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    void release() {
        codec.stop();
        codec.release();
    }

    static long nowUs() {
        // Monotonic microseconds; audio and video timestamps both use this clock.
        return System.nanoTime() / 1000;
    }
}
