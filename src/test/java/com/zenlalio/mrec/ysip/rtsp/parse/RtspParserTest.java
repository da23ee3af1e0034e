/*
 * Feeds RtspParser raw RTSP text and checks what it extracts: CSeq, Scale and the npt Range start
 * and end from a PLAY response, PauseTime in seconds, and a play state from the request line.
 */
package com.zenlalio.mrec.ysip.rtsp.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtspParserTest {

    @Test
    public void parsePlayResponseReadsCSeqScaleAndRange() {
        RangeInfo info = RtspParser.parsePlayResponse(
                "RTSP/1.0 200 OK\r\nCSeq: 3\r\nScale: 2.0\r\nRange: npt=10.5-30\r\nSession: 1234\r\n\r\n");
        assertEquals(3, info.cSeq);
        assertEquals(2.0f, info.scale, 0f);
        assertEquals("10.5", info.start);
        assertEquals("30", info.end);
    }

    @Test
    public void rangeStopsAtParameterAndMayBeOpen() {
        // No status line is present, yet the headers still parse; the range ends at ';' and an
        // empty end after '-' gives null.
        RangeInfo info = RtspParser.parsePlayResponse("CSeq: 7\r\nScale: 1\r\nRange: npt=5-;time=19970123T143720Z\r\n");
        assertEquals("5", info.start);
        assertNull(info.end);
    }

    @Test
    public void pauseTimeAndPlayState() {
        assertEquals(12.5f, RtspParser.parsePauseTime("PAUSE rtsp://127.0.0.1/a RTSP/1.0\r\nPauseTime: 12.5s\r\n"), 0f);
        // The method word maps PLAY to 0 and PAUSE to 1, and anything else, such as TEARDOWN,
        // gives -1.
        assertEquals(0, RtspParser.parsePlayState("PLAY rtsp://127.0.0.1/a RTSP/1.0"));
        assertEquals(1, RtspParser.parsePlayState("PAUSE rtsp://127.0.0.1/a RTSP/1.0"));
        assertEquals(-1, RtspParser.parsePlayState("TEARDOWN rtsp://127.0.0.1/a RTSP/1.0"));
    }
}
