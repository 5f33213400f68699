/*
 * Drives a full recording through MainActivityG2, with a fake AAC encoder and a fake microphone,
 * and checks that the resulting mp4 holds the microphone's bytes and is handed to ShareActivity. A
 * second test checks that VideoEncoder swaps the camera's landscape size into a portrait input
 * format.
 */
package com.velvitra.encoder;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;

import com.velvitra.app.activity.MainActivityG2;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.utils.TextToastShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class RecordingTest {

    /**
     * Every fake microphone sample carries this byte, so any other byte in the written file would
     * show data that did not come from the microphone.
     */
    private static final byte MIC = 0x5A;

    @After
    public void tearDown() {
        // Codec and audio source registrations are static in these shadows, so they are cleared
        // after each test to keep them from reaching later tests.
        ShadowMediaCodec.clearCodecs();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Record start hides the controls and records; its end past 800 ms shows them again and opens
     * the share screen with an mp4 into which the muxer wrote the microphone's samples (the fake
     * AAC codec passes PCM through).
     */
    @Test
    public void recordingWritesMicrophoneIntoMp4AndOpensShare() throws Exception {
        // Registers an AAC encoder with 4096-byte buffers whose process step copies its input to
        // its output, so the encoded audio equals the raw PCM.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        // Each read waits 10 ms, fills the requested size with MIC and reports a full read, which
        // gives the recorder a steady flow of samples.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                sleep(10);
                for (int i = 0; i < size; i++) {
                    buffer.put(i, MIC);
                }
                return size;
            }
        });
        MainActivityG2 activity = Robolectric.buildActivity(MainActivityG2.class).setup().get();
        View filter = activity.findViewById(com.faceswap.sticker.R.id.btn_filter);

        // Starting a recording hides the filter button along with the other controls.
        activity.onRecordStart();
        assertEquals(View.GONE, filter.getVisibility());
        sleep(300);
        // A length of 1000 is past the 800 ms limit from the test's description, so the recording
        // is kept and shared instead of dropped.
        activity.onRecordFinished(1000);

        assertEquals(View.VISIBLE, filter.getVisibility());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File mp4 = new File(share.getStringExtra("video_play_path"));
        assertTrue(mp4.getName().endsWith(".mp4"));
        byte[] written = Files.readAllBytes(mp4.toPath());
        // The file must hold at least 2048 bytes, and each one must equal MIC, so the muxer wrote
        // nothing into it but the passed-through samples.
        assertTrue(written.length >= 2048);
        for (byte b : written) {
            assertEquals(MIC, b);
        }
    }

    /** The camera's landscape frame size gives a portrait video, upright like the screen frame. */
    @Test
    public void videoTakesTheUprightScreenFrameShape() throws Exception {
        // With 960x540 given in, the encoder's input format comes out as 540 wide and 960 high.
        MediaFormat format = new VideoEncoder(new Muxer(), null, 960, 540).createCodec().getInputFormat();
        assertEquals(540, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(960, format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
