package com.zenlalio.mrec.ysip.rtsp.parse;

/**
 * What a PLAY response carries: its CSeq, Scale and npt Range (end null when open).
 */
public class RangeInfo {

    public final int cSeq;
    public final float scale;
    public final String start;
    public final String end;

    public RangeInfo(int cSeq, float scale, String start, String end) {
        this.cSeq = cSeq;
        this.scale = scale;
        this.start = start;
        this.end = end;
    }
}
