/*
 * Records microphone audio into the muxer as an AAC track. startRecording launches a capture
 * thread that, while capturing is set, fills one codec input buffer per loop with up to one frame
 * of 16-bit mono PCM, stamps it with nowUs and wakes the encoder thread to drain. At stop,
 * signalEndOfStream joins that thread before queuing end of stream, so no sample is queued after
 * it.
 */
package com.velvitra.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC track of the microphone: a capture thread reads 16-bit mono PCM from AudioRecord into the
 * codec's input buffers while recording, and the encoder thread drains the codec.
 */
public class AudioEncoder extends Encoder {

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * One AAC frame of 1024 mono 16-bit samples.
     */
    private static final int FRAME_BYTES = 1024 * 2;

    private Thread captureThread;

    public AudioEncoder(Muxer muxer, Listener listener) {
        super(muxer, listener);
    }

    @Override
    MediaCodec createCodec() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    @Override
    void startRecording() {
        super.startRecording();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture");
        captureThread.start();
    }

    private void capture() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, FRAME_BYTES * 4));
        try {
            audioRecord.startRecording();
            while (capturing) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                // No free input buffer came within TIMEOUT_US (10 ms); looping round lets a
                // cleared capturing flag still end the loop.
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getInputBuffer(index);
                buffer.clear();
                int read = audioRecord.read(buffer, Math.min(FRAME_BYTES, buffer.capacity()));
                // A negative read is an AudioRecord error code, queued as an empty buffer; the
                // timestamp is taken when the buffer is queued, not when the samples were
                // recorded.
                codec.queueInputBuffer(index, 0, Math.max(read, 0), nowUs(), 0);
                frameAvailable();
            }
        } finally {
            // Runs when the loop ends or a codec call throws, so the microphone is stopped and
            // released in both cases.
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * Waits for the capture thread to queue its last samples, then queues the end of stream.
     */
    @Override
    void signalEndOfStream() {
        if (captureThread != null) {
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Waits up to 100 ms for a buffer; if none comes, no end of stream is queued and draining
        // ends only when Encoder's empty-poll limit runs out.
        int index = codec.dequeueInputBuffer(TIMEOUT_US * 10);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, nowUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
