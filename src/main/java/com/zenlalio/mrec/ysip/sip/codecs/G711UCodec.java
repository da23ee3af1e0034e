/*
 * Describes the PCMU codec at 8000 Hz with payload type 0 and starts or stops the shared capture
 * and playback singletons.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import android.util.Log;

class G711UCodec extends BaseCodec implements Codec {

    protected int frameSize;
    protected int sampleRate = 8000;
    /**
     * Makes open and close idempotent: repeat calls return at once, and close does nothing before
     * open.
     */
    private boolean opened = false;

    G711UCodec() {
        this.frameSize = 160;
        this.encoding = "PCMU";
        this.name = "PCMU";
        this.bitrate = "64kbit";
        this.payloadType = 0;
        this.policy = "always";
        initConfig();
    }

    @Override
    public int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public synchronized void open() {
        if (this.opened) {
            return;
        }
        this.opened = true;
        Log.e("YL-ACodec", " G711U init");
        // Capture is opened first so the player created next can take its audio session id; close
        // reverses this order.
        G711Capture.getInstance().open();
        G711Manager.getInstance().open();
        G711Manager.getInstance().setCapture(G711Capture.getInstance());
    }

    @Override
    public synchronized void close() {
        if (this.opened) {
            this.opened = false;
            Log.e("YL-ACodec", " G711U close");
            G711Manager.getInstance().setCapture(null);
            G711Manager.getInstance().close();
            G711Capture.getInstance().close();
        }
    }

    @Override
    public void setShield(boolean shield) {
        G711Manager.getInstance().setShield(shield);
    }
}
