/*
 * Builds SDP offers and local capabilities from compact helpers and checks SdpNegotiator's two
 * operations. negotiateMedia keeps only media types present on both sides, with the offer's port
 * and the formats whose rtpmap encodings match, and leaves the offer unchanged. filterAttribute
 * keeps only the media carrying a named attribute, stripped down to that attribute.
 */
package com.zenlalio.mrec.ysip.rtsp.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlalio.mrec.ysip.core.sdp.MediaAttribute;
import com.zenlalio.mrec.ysip.core.sdp.MediaDescription;
import com.zenlalio.mrec.ysip.core.sdp.MediaLine;
import com.zenlalio.mrec.ysip.core.sdp.SessionDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SdpNegotiatorTest {

    private static MediaDescription md(String media, int port, String formats, String... rtpmaps) {
        Vector<MediaAttribute> attrs = new Vector<>();
        for (String rtpmap : rtpmaps) {
            attrs.add(new MediaAttribute("rtpmap", rtpmap));
        }
        return new MediaDescription(new MediaLine(media, port, 0, "RTP/AVP",
                new Vector<>(Arrays.asList(formats.split(" ")))), "IN IP4 127.0.0.1", attrs);
    }

    private static SessionDescription session(MediaDescription... mds) {
        SessionDescription sd = new SessionDescription();
        sd.addMediaDescriptions(new Vector<>(Arrays.asList(mds)));
        return sd;
    }

    @Test
    public void negotiateMediaKeepsCommonFormatsAndAttributes() {
        SessionDescription offer = session(
                md("audio", 6000, "8 0", "8 PCMA/8000", "0 PCMU/8000"),
                md("video", 6002, "96", "96 H264/90000"));
        Vector<MediaDescription> local = new Vector<>(Arrays.asList(
                md("audio", 7000, "0", "0 PCMU/8000"),
                md("video", 7002, "98 96", "98 H264/90000"),
                md("application", 7004, "100", "100 x")));

        // Trace: audio offers 8 and 0 and local has only 0, so 0 survives; video offers 96 while
        // local names H264 98, and the answer keeps 96; application is not offered and drops,
        // leaving two media.
        SessionDescription answer = SdpNegotiator.negotiateMedia(offer, local);

        assertEquals(2, answer.getMediaDescriptions().size());
        MediaDescription audio = answer.getMediaDescription("audio");
        // Port 6000 comes from the offer, not the local 7000.
        assertEquals(6000, audio.getMediaLine().getPort());
        assertEquals(Arrays.asList("0"), audio.getMediaLine().getFormats());
        // PCMU is matched though the offer lists PCMA first.
        assertEquals("0 PCMU/8000", audio.getAttributes().get(0).getValue());
        MediaDescription video = answer.getMediaDescription("video");
        assertEquals(Arrays.asList("96"), video.getMediaLine().getFormats());
        // H264 is taken under another payload number, and video gets a default frame rate.
        assertEquals("96 H264/90000", video.getAttribute("rtpmap").getValue());
        assertEquals("25", video.getAttribute("framerate").getValue());
        assertNull(answer.getMediaDescription("application"));
        // The offer passed in keeps its own media list.
        assertEquals(2, offer.getMediaDescriptions().size());
    }

    @Test
    public void filterAttributeKeepsOnlyCarriersReducedToIt() {
        MediaDescription audio = md("audio", 6000, "0", "0 PCMU/8000");
        // Only audio carries sendonly, so video must be filtered out and audio's rtpmap removed,
        // leaving one attribute.
        audio.getAttributes().add(new MediaAttribute("sendonly", null));
        SessionDescription offer = session(audio, md("video", 6002, "96", "96 H264/90000"));

        SessionDescription filtered = SdpNegotiator.filterAttribute(offer, "sendonly");

        assertEquals(1, filtered.getMediaDescriptions().size());
        MediaDescription only = filtered.getMediaDescription("audio");
        assertEquals(1, only.getAttributes().size());
        assertEquals("sendonly", only.getAttributes().get(0).getName());
    }
}
