package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaFormat;

/**
 * Receives encoder output: the encoded bytes for each stream type, and each encoder's output
 * format with codec-specific data.
 */
public interface EncodedDataListener {
    /**
     * called on encoded data
     * @param type  stream type
     * @param buffer buffer
     * @param size size
     */
    void onAVEncData(int type, byte[] buffer, int size);

    /**
     * called with the output format of an encoder
     * @param format media format
     * @param type  stream type
     * @param codecData codec specific data
     */
    void onAVFormat(MediaFormat format, int type, byte[] codecData);

}
