package com.zenlalio.mrec.comm.ylmp4;

import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/**
 * Records the microphone through AudioCapture (32 kHz, stereo, 16-bit PCM) into a WAV file. The
 * file is written as ".WAV.t" and renamed to ".WAV" on stop ("00N" becoming "IMP" when marked
 * important), then handed to the catalogue like a closed video segment.
 */
public class WavRecorder implements CaptureListener {
    private static final int SAMPLE_RATE = 32000;
    private static final int CHANNELS = 2;
    private static WavRecorder instance;
    private final byte[] lock = new byte[0];
    private RandomAccessFile file;
    private String outputPath;
    private int dataSize;
    private long startTime;
    private boolean important;

    public static synchronized WavRecorder getInstance() {
        if (instance == null) {
            instance = new WavRecorder();
        }
        return instance;
    }

    /**
     * @param dir  directory ending with "/"
     * @param name file name without extension; null takes one from the current time
     * @return 0 when recording (also when already recording), -1 if the file cannot be made, -2
     * if capture does not start
     */
    public int startRecord(String dir, String name) {
        synchronized (lock) {
            if (file != null) return 0;
            if (name == null) name = DateFormatter.formatDate(new Date(), DateFormatter.defaultFileFormat);
            outputPath = dir + name + ".WAV.t";
            try {
                file = new RandomAccessFile(outputPath, "rw");
                file.setLength(0);
                file.write(header(0));
            } catch (IOException e) {
                LogHelper.logError("wav open err:" + e.toString());
                file = null;
                return -1;
            }
            dataSize = 0;
            startTime = System.currentTimeMillis();
        }
        AudioCapture.getInstance().addListener(this);
        if (!AudioCapture.getInstance().startCapture()) {
            AudioCapture.getInstance().removeListener(this);
            synchronized (lock) {
                try {
                    file.close();
                } catch (IOException e) {
                }
                file = null;
                new File(outputPath).delete();
            }
            return -2;
        }
        return 0;
    }

    /**
     * Returns the final path, or null when not recording or the file could not be finished.
     */
    public String stopRecord() {
        // Capture is detached before taking lock: its thread holds the listener lock while it
        // waits for lock in onAudioCapture.
        AudioCapture.getInstance().removeListener(this);
        AudioCapture.getInstance().stopCapture();
        String path;
        synchronized (lock) {
            if (file == null) return null;
            try {
                file.seek(0);
                file.write(header(dataSize));
                file.close();
            } catch (IOException e) {
                LogHelper.logError("wav close err:" + e.toString());
                file = null;
                return null;
            }
            file = null;
            path = outputPath.substring(0, outputPath.length() - 2);
            if (important) {
                path = path.replace("00N", "IMP");
            }
            if (!new File(outputPath).renameTo(new File(path))) {
                return null;
            }
        }
        StorageUtils.saveLastFile(path);
        return path;
    }

    public boolean isRecording() {
        synchronized (lock) {
            return file != null;
        }
    }

    public int getElapsedSeconds() {
        synchronized (lock) {
            return file == null ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000);
        }
    }

    public void toggleImportant() {
        important = !important;
    }

    public boolean isImportant() {
        return important;
    }

    @Override
    public void onVideoCapture(byte[] data, int len) {
    }

    @Override
    public void onAudioCapture(byte[] data, int size) {
        synchronized (lock) {
            if (file == null) return;
            try {
                file.write(data, 0, size);
                dataSize += size;
            } catch (IOException e) {
                LogHelper.logError("wav write err:" + e.toString());
            }
        }
    }

    /** The 44-byte RIFF/WAVE header of 16-bit PCM with dataSize bytes of samples. */
    private static byte[] header(int dataSize) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * CHANNELS * 2)
                .putShort((short) (CHANNELS * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        return b.array();
    }
}
