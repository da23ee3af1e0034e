/*
 * Callback that receives a byte array of audio together with a count of its valid bytes.
 */
package com.zenlalio.mrec.ysip.sip.media;

public interface AudioDataListener {
	void onAudioData(byte data[], int len);
}
