/*
 * Plays comma-separated lists of asset sound files through one shared instance. Each play() builds
 * a new TrackPlayer and HAudioCache; the cache thread fills the bounded queue and the track thread
 * drains it through nextChunk(). Once the cache has finished and the queue is empty, pollChunk()
 * calls stopPlayback(), which releases the track and wakes a play() waiting on key.
 */
package com.zenlalio.mrec.comm.audioplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 对TrackPlayer的一层封装
 * 实现了TrackPlayer的音频获取（AudioDataSource）接口
 */
public class AudioPlayer implements TrackPlayer.AudioDataSource{
	
	public static AudioPlayer getInstance(){
		if(instance == null){
			
			// Double-checked locking; the root directory is set once, before the first player
			// exists.
			synchronized(AudioPlayer.class){
				if(instance==null){
					//初始化根目录
					AudioPaths.initRootDir();
					instance = new AudioPlayer();
				}
			}
		}
		
		return instance;
	}
	private static volatile AudioPlayer instance;
	/**处理音频轨道**/
	private TrackPlayer track;
	/**音频轨道要播放的列表缓存**/
	private HAudioCache cache;
	
	/**播放状态**/
	private int state = TRACK_STATE_INITIALIZED;
	
	/**是否装载好数据**/
	private boolean cacheReady;
	
	private final String tag = "HDA-HAPLAY";
	
	private ArrayBlockingQueue<AudioChunk> queue = new ArrayBlockingQueue<AudioChunk>(20);
	
	
	
	public synchronized void play(Context context ,String file)
	{
		String[] arry;
		if(file == null){
			return;
		}
		Log.e(tag,"playpcm :"+file);
		// For a different file, wait up to 1600 ms for stopPlayback() to notify key, then force a
		// stop if playback still has not ended.
		if (isPlaying()) {
	
			if (file != null && mstrCurrfile != null &&file.equals(mstrCurrfile)) // 当前正在播放同一个文件则直接返回，否则先停止当前播放
			{
				return;
			}
			Log.e(tag,"stop it :"+mstrCurrfile);
			synchronized (key) {
				try {
					key.wait(1600);
					if (state != TRACK_STATE_STOPPED) {
						
						stopPlayback();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					stopPlayback();
				}
			}
			
		}

		synchronized (stopLock) {
		mstrCurrfile = file;

        // A new track is built each time because stopPlayback() releases the old one.
        initDefaults();
		// e.g. "a.pcm,b.pcm" becomes rootDir+"a.pcm" then rootDir+"b.pcm".
		arry = file.split(",");
		for (int i = 0; i < arry.length; i++) {
			
			arry[i] = AudioPaths.rootDir + arry[i];
		}
		
		/**设置播放列表**/ 
		setPlaylist(
				context,
				Arrays.asList(arry));
		
		/**开始播放**/
		startPlayback();
		}
		Log.e(tag,"playpcm end");
	}

	private AudioPlayer init(int sampleRateInHz, int channelConfig, int audioFormat){
		
		this.track = new TrackPlayer(sampleRateInHz,channelConfig,audioFormat,this);
		
		this.cache = new HAudioCache(queue,this.track.getBufferSize());
		cache.setListener(new HAudioCache.CacheListener() {
			
			@Override
			public void onCacheCompleted() {
				
				Log.e(tag,"onCacheCompleted");
				
				cacheReady = true;
			}
		});
		
		return this;
	}
	
	public AudioPlayer initDefaults(){
		
		return this.init(11025,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
	}
	
	public AudioPlayer setPlaylist(Context context,List<String> filePaths){
		
		cacheReady = false;
		cache.setSource(context, filePaths, HAudioCache.SourceType.FROM_ASSESTS);
		return this;
	}
	
	/**
	 * Called on the track thread; waits up to 10 ms, then falls back to pollChunk(), and a null
	 * result makes the track loop ask again.
	 */
	@Override
	public byte[] nextChunk() {
		try {
			
			AudioChunk chunk = queue.poll(10, TimeUnit.MILLISECONDS);
			if(chunk != null)return chunk.data;
			else return pollChunk();
			
		} catch (InterruptedException e) {
			return pollChunk();
		}
	}
	
	private byte[] pollChunk(){
		
		// Before the cache has finished, an empty queue only means the reader is behind, so
		// playback is not stopped.
		if(cacheReady){
			AudioChunk chunk = queue.poll();
			
			if(chunk != null)return chunk.data;
			synchronized (stopLock) {
				if(cacheReady && queue.isEmpty()){
					Log.e(tag,"no data stop it");
					stopPlayback();
				}
			}
		}
		
		return null;
	}

	public void startPlayback(){		
		
		cache.start();		
		track.start();
		
		state = TRACK_STATE_PLAYING;		
	}

	/**
	 * key and stopLock are empty arrays used only as monitors.
	 */
	private byte[] key = new byte[0];
	private String mstrCurrfile = null;

	public void stopPlayback(){
		
		synchronized (stopLock) {
			Log.e(tag,"stop()");
			// Both pollChunk() and play() may call this, so repeat calls return here.
			if(state == TRACK_STATE_STOPPED){
				return ;	
			}	
			
			// Clearing frees room so a cache reader blocked in put() returns; cache.stop() then
			// ends its loop.
			queue.clear();
			track.stop();
			track.release();
			
			cache.stop();
			
			state = TRACK_STATE_STOPPED;
			mstrCurrfile=null;
			Log.e(tag,"stop()  end");
			
			System.gc();
			/*唤醒等待当前播放停止的play调用*/
			
			synchronized(key){
				key.notify();
			}
			
		}
	}
	
	public boolean isPlaying(){
		
		return track!=null&&track.isRunning();
	}
	
	/**播放状态**/
	private static final int TRACK_STATE_INITIALIZED = 10;
	private static final int TRACK_STATE_PLAYING = 11;
	private static final int TRACK_STATE_STOPPED = 13;
	
	private byte[] stopLock = new byte[0];
	private AudioPlayer(){
		
	}
}
