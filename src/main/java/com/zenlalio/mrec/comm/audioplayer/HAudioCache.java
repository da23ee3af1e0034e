/*
 * Reads a playlist of sound files on its own thread and puts their bytes, in file order and in
 * pieces of at most bufferSize, into the queue shared with AudioPlayer. put() blocks while the
 * queue is full, so reading is held back by playback.
 */
package com.zenlalio.mrec.comm.audioplayer;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

class HAudioCache implements Runnable{
	
	public enum SourceType{
		FROM_SD,
		FROM_ASSESTS,
	}
	
	private Context context;
	private CacheListener listener;
	
	/**音源路径列表**/
	private List<String> files;
	private SourceType sourceType;
	
	private boolean running;
	
	private ArrayBlockingQueue<AudioChunk> queue;
	private int bufferSize;
	private final String tag = "AUDIO_TAG";
	
	public HAudioCache(ArrayBlockingQueue<AudioChunk> queue,int bufferSize)
	{
		this.queue = queue;
		this.bufferSize = bufferSize;
	}
	
	public void setSource(Context context,List<String> playlist,SourceType sourceType)
	{
		this.context = context;
		this.sourceType = sourceType;
		files = playlist;
	}
	
	/**
	 * running stays true after a run ends, so one instance starts at most one thread; AudioPlayer
	 * builds a new cache for each play.
	 */
	public void start(){
		
		if(!running){
			running = true;
			new Thread(this).start();
		}
	}
	
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run() {

		byte[] data = new byte[bufferSize];
		
		int len = -1;
		
		InputStream input = null;
		AudioChunk last = null;
		
		// A file that cannot be opened, or fails while being read, is skipped and the next one is
		// tried.
		for(int i=0;running && files!=null && i<files.size();++i){
			
			try{
				input = openSource(files.get(i));
				
				if(input == null){
					
					continue;
				}
				
				while(running){
					len = input.read(data);
					if(len==-1)break;
					
					AudioChunk chunk = new AudioChunk();
					// Copied because data is reused by the next read; a final read of 300 bytes
					// gives a 300-byte chunk, not a full buffer.
					chunk.data = Arrays.copyOfRange(data, 0, len);
					
					queue.put(chunk);
					last = chunk;
				}
				input.close();
				
			}catch(IOException e){
				e.printStackTrace();				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{				
				if(input != null){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		
		// After stop the last chunk this reader queued is withdrawn. Completion is reported only when every file was read
		// while still running.
		if(!running && last!=null)queue.remove(last);
		if(running && listener!=null)listener.onCacheCompleted();
	}
	
	private InputStream openSource(String url) throws IOException
	{
		//sd card
		if(SourceType.FROM_SD == sourceType){
			return new FileInputStream(url);
		}else if (SourceType.FROM_ASSESTS == sourceType){
			return context.getAssets().open(url);
		}else{
			return null;
		}
	}
	
	/**
	 * Clearing after running is set false lets a put() blocked on a full queue finish, after which
	 * the loop sees running is false.
	 */
	public void stop(){
		running = false;
		queue.clear();
	}
	
	public interface CacheListener{
		public void onCacheCompleted();
	}
}
