/*
 * Checks that a prompt played under a US locale reads its bytes from the hdapcmsen asset folder
 * and writes them unchanged to an AudioTrack, by capturing every track write through Robolectric's
 * audio data listener and comparing with the asset read directly.
 */
package com.zenlalio.mrec.comm.audioplayer;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void promptPlaysFromTheLocalesAssetFolder() throws Exception {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // The listener may run on the player's thread, so writes and the final read lock the
            // same stream.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        byte[] expected = read(context.getAssets().open("hdapcmsen/" + AudioPaths.startVideoFile));

        AudioPlayer.getInstance().play(context, AudioPaths.startVideoFile);
        // Waits up to ten seconds, 20 ms at a time, until as many bytes have played as the asset
        // holds.
        for (int i = 0; i < 500 && played.size() < expected.length; i++) Thread.sleep(20);

        synchronized (played) {
            assertArrayEquals(expected, played.toByteArray());
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
