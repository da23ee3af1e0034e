/*
 * Runs the A-law and µ-law codecs under Robolectric's shadow audio classes. A fake microphone
 * source fills every read with 0x11, and a track listener copies each buffer written to the
 * speaker into the played queue. For each codec, opening it must deliver a microphone buffer to
 * the G711Capture sink, and frames written through G711Manager must reach the speaker unless the
 * codec is shielded.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenlalio.mrec.ysip.sip.media.AudioDataListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class G711CodecTest {

    private final LinkedBlockingQueue<byte[]> played = new LinkedBlockingQueue<>();
    /**
     * Each written buffer is cloned before queuing, so a later write into the same array cannot
     * change what the test compares.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener =
            (track, data, format) -> played.add(data.clone());

    /**
     * The shadow listener and record source are static, so both are removed after the test to keep
     * them out of other tests.
     */
    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(trackListener);
        ShadowAudioRecord.clearSource();
    }

    /** Each codec carries the microphone to the sink and the received frames to the speaker. */
    @Test
    public void codecCarriesMicToSinkAndFramesToSpeakerUntilShielded() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0x11);
                return sizeInBytes;
            }
        });
        ShadowAudioTrack.addAudioDataListener(trackListener);
        for (Codec codec : new Codec[]{new G711ACodec(), new G711UCodec()}) {
            LinkedBlockingQueue<byte[]> captured = new LinkedBlockingQueue<>();
            G711Capture.getInstance().setSink(new AudioDataListener() {
                @Override
                public void onAudioData(byte[] data, int len) {
                    captured.add(Arrays.copyOf(data, len));
                }
            });
            codec.open();
            byte[] mic = captured.poll(3, TimeUnit.SECONDS);
            assertNotNull("no microphone buffer from " + codec.getEncoding(), mic);
            // Each microphone read is 4096 bytes, every one 0x11 from the fake source.
            assertEquals(4096, mic.length);
            assertEquals(0x11, mic[0]);

            codec.setShield(true);
            G711Manager.getInstance().writeAudio(new byte[]{1, 1, 1, 1});
            codec.setShield(false);
            G711Manager.getInstance().writeAudio(new byte[]{2, 2, 2, 2});
            // The shielded frame is dropped, so the first frame played is the later one.
            assertArrayEquals(new byte[]{2, 2, 2, 2}, played.poll(3, TimeUnit.SECONDS));
            codec.close();
            // Drops anything still queued from this codec before the next codec's frames are
            // checked.
            played.clear();
        }
    }
}
