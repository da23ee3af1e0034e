/*
 * Names the sound files played when recording starts and stops, and the asset directory they sit
 * under; rootDir stays null until initRootDir() runs, which AudioPlayer.getInstance() does once.
 */
package com.zenlalio.mrec.comm.audioplayer;

import com.zenlalio.mrec.utils.SystemUtils;

import java.io.File;

public class AudioPaths {
	
	public static String rootDir ;
	
	public static String startVideoFile = "start_rec_video.pcm";
	
	public static String stopVideoFile = "stop_rec_video.pcm";
	
	public static String startAudioFile = "start_rec_audio.pcm";
	
	public static String stopAudioFile = "stop_rec_audio.pcm";

	public static void initRootDir(){
		// The trailing separator lets callers append a file name directly, e.g. "hdapcms" +
		// separator + "start_rec_audio.pcm".
		if(!SystemUtils.isChineseLocale()){
			rootDir = "hdapcmsen"+File.separator;
		}else{
			rootDir = "hdapcms"+File.separator;
		}
		
	}
	
}
