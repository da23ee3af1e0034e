/*
 * Owns the single AudioPlayer used for G711 playback, as a lazily created singleton. open builds
 * and opens a player at 8000 Hz on stream type 6 when the bluetooth flag is set and 3 otherwise;
 * writeAudio queues buffers to it; close stops it, clears the flag and drops the singleton. The
 * lock array guards creating, removing, feeding and switching the player.
 */
package com.zenlalio.mrec.ysip.sip.codecs;

import android.util.Log;

public class G711Manager {

    private static volatile G711Manager instance;
    private AudioPlayer player;
    private boolean bluetooth;
    private final String tag;
    private byte[] lock;
    private boolean shielded;

    private G711Manager() {
        this.tag = "YL-ADG711";
        this.lock = new byte[0];
        this.shielded = false;
    }

    public static G711Manager getInstance() {
        if (instance == null) {
            synchronized (G711Manager.class) {
                if (instance == null) {
                    instance = new G711Manager();
                }
            }
        }
        return instance;
    }

    private boolean startPlayer() {
        if (getStatus() != 0) {
            return false;
        }
        // Every start begins unshielded, whatever setShield set earlier.
        this.shielded = false;
        synchronized (this.lock) {
            int streamType;
            if (this.bluetooth) {
                streamType = 6;
            } else {
                streamType = 3;
            }
            this.player = new AudioPlayer(streamType, 8000, 12, 2);
        }
        this.player.setShield(this.shielded);
        if (this.player.open() == 0) {
            return true;
        }
        return false;
    }

    private void stopPlayer() {
        synchronized (this.lock) {
            this.player.stop();
            this.player = null;
        }
        // The flag does not survive close; a new instance starts with it false anyway.
        this.bluetooth = false;
        synchronized (this) {
            instance = null;
        }
    }

    public void setCapture(G711Capture capture) {
    }

    public int open() {
        if (startPlayer()) {
            return 0;
        }
        return -1;
    }

    public void close() {
        stopPlayer();
    }

    public void writeAudio(byte[] data) {
        // The first check skips locking when idle; the second, under the lock, covers close
        // clearing the player in between.
        if (this.player != null) {
            synchronized (this.lock) {
                if (this.player != null) {
                    this.player.enqueue(data);
                }
            }
        }
    }

    public void setShield(boolean shield) {
        this.shielded = shield;
        if (this.player != null) {
            this.player.setShield(this.shielded);
        }
    }

    /**
     * Stores the flag even with no player, so a later open on this instance uses it.
     */
    public void switchBluetooth(boolean bluetooth) {
        synchronized (this.lock) {
            Log.e("YL-ADG711", "switch2BlueTooth:" + bluetooth);
            this.bluetooth = bluetooth;
            if (this.player != null) {
                this.player.switchBluetooth(this.bluetooth);
            }
        }
    }

    private int getStatus() {
        return 0;
    }
}
