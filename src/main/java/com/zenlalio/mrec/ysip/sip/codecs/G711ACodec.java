/*
 * Describes the PCMA codec at 8000 Hz with payload type 8 and starts or stops the shared capture
 * and playback singletons. open starts capture before playback so the player can read the
 * capture's session id, and close stops them in reverse order. No opened flag guards these calls,
 * so each one reaches the singletons.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import android.util.Log;

class G711ACodec extends BaseCodec implements Codec {

    protected int frameSize;
    protected int sampleRate = 8000;

    G711ACodec() {
        this.frameSize = 160;
        this.encoding = "PCMA";
        this.name = "PCMA";
        this.bitrate = "64kbit";
        this.payloadType = 8;
        this.policy = "always";
        initConfig();
    }

    @Override
    public synchronized void open() {
        Log.e("YL-ACodec", " G711A init");
        G711Capture.getInstance().open();
        G711Manager.getInstance().open();
        G711Manager.getInstance().setCapture(G711Capture.getInstance());
    }

    @Override
    public int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public synchronized void close() {
        Log.e("YL-ACodec", " G711A close");
        G711Manager.getInstance().setCapture(null);
        G711Manager.getInstance().close();
        G711Capture.getInstance().close();
    }

    @Override
    public void setShield(boolean shield) {
        G711Manager.getInstance().setShield(shield);
    }
}
