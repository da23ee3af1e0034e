/*
 * Streams audio through an AudioTrack in stream mode, pulling chunks from an AudioDataSource on a
 * thread of its own. start() begins playback and spawns the writer loop; stop() and release() hold
 * the same lock as each write, so a write never overlaps them.
 */
package com.zenlalio.mrec.comm.audioplayer;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 对Android的音频轨道操作的封装
 */
class TrackPlayer implements Runnable{
	
	/*接口【音频数据源】*/
	public static interface AudioDataSource{
		byte[] nextChunk();
	}

	/**音频类型，使用音乐类型  3**/
	private int streamType = AudioManager.STREAM_MUSIC;
	/**播放模式，默认使用STREAM模式  1**/
	private int mode = AudioTrack.MODE_STREAM;
	
	private int bufferSize;
	private boolean running;
	private byte[] lock = new byte[0];
	
	/**音频轨道**/
	private AudioTrack track;
	/**音频数据源**/
	private AudioDataSource source;
	/**
	 * 初始化音频轨道播放器
	 * @param sampleRateInHz 指定采样率
	 * @param channelConfig 指定音频通道（单声道or立体声）
	 * @param audioFormat 指定音频编码位宽（8位or16位）
	 */
	public TrackPlayer(int sampleRateInHz, int channelConfig,int audioFormat,AudioDataSource source){
		
		this.source = source;
		//获取合适的bufferSize
		this.bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,channelConfig,audioFormat);
		//创建音频轨道
		this.track = new AudioTrack(streamType,sampleRateInHz,channelConfig,
			audioFormat,bufferSize,mode);
		
	}
	
	public int getBufferSize() {
		return bufferSize;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void start(){
		// Set before the thread starts so the loop does not exit at once; errors from play() are
		// ignored.
		running = true;
		try{
			track.play();
		}catch(Exception e){
			
		}
		new Thread(this).start();	
	}
	
	public void stop(){
		
		synchronized(lock){
			try{
				running = false;
				track.stop();
			}catch(Exception e){
				
			}
		}
	}

	public void release(){
		
		synchronized(lock){
			try{
				track.release();
			}catch(Exception e){
				
			}
		}
	}
	
	public void run(){
		
		byte[] data = null;
		
		// Ends when running is cleared or the track leaves STATE_INITIALIZED.
		while(
				running
				&& source!=null
				&& track.getState()==AudioTrack.STATE_INITIALIZED 
			){
			
			data = source.nextChunk();
			
			// A null or empty chunk means no data yet; the loop asks again, relying on the source
			// to wait.
			if( data==null || data.length<=0 )continue;
			
			synchronized(lock){
				
				// Rechecked under lock so no write follows stop().
				if (running&&track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					track.write(data, 0, data.length);
				}
			}
		}
	}
}
