/*
 * Holds one block of audio bytes that HAudioCache queues and AudioPlayer hands to TrackPlayer.
 */
package com.zenlalio.mrec.comm.audioplayer;

public class AudioChunk {
	
	public byte[] data;
}
