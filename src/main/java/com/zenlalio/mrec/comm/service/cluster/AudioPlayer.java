/*
 * Plays incoming PCM packets through an AudioTrack from a bounded queue filled by enqueue and
 * drained by a PlayLoop thread. startPlay creates the track, joining AudioCapture's echo-canceler
 * session when one exists, and starts the thread; stopPlay clears playing, joins the thread and
 * then releases the track. enqueue only accepts data while a track exists and playback is on and
 * not muted.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioPlayer {
    private final String logTag = "C-APlay";
    /**
     * Created lazily in getInstance, which locks on AudioCapture.class rather than on this class.
     */
    private static volatile AudioPlayer instance;
    /**
     * channelConfig, sampleRate and encoding are passed unchanged to AudioTrack.getMinBufferSize
     * and the AudioTrack constructor.
     */
    private int channelConfig = 4;/*音频声道*/
    private int sampleRate = 8000;/*音频采样率*/
    private int bufferSize = 0;/*缓存大小*/
    private static int encoding = 2;/*量化精度*/
    private boolean muted = false;
    private boolean playing;
    private int streamType = 3;
    /**
     * Holds at most 100 packets; when full, the oldest is dropped to make room.
     */
    private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>(100);
    private int queueThreshold = 20;
    private AudioTrack audioTrack = null;
    private Thread playThread;

    private AudioPlayer()
    {
        muted = false;
        playThread = null;
        bufferSize = 0;
        playing = false;
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioCapture.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    public void enqueue(byte[] date)
    {
        if(audioTrack == null)
            return;
        // Clearing here discards stale packets so playback resumes with fresh audio.
        if(muted || !playing){
            audioQueue.clear();
            return;
        }

        // Worked case: with 100 packets queued, offer fails, poll removes the oldest, and the
        // second offer stores the new packet in the freed slot.
        if(!audioQueue.offer(date)){
            Log.e(logTag, "list is full! " + date.length);
            audioQueue.poll();
            audioQueue.offer(date);
        }
    }

    public synchronized int startPlay() {

        if (playing) {
            return 0;
        }
        try {
            // bufferSize is computed once and kept across stop and start; the track gets five
            // times this minimum.
            if (this.bufferSize <= 0)
            {
                this.bufferSize = AudioTrack.getMinBufferSize(sampleRate,channelConfig,encoding);
                Log.e(logTag, "create audioTrack :" + streamType + "msr:" + sampleRate + "mchan:" + channelConfig + "maf:" + encoding + "buff:" + bufferSize);
            }
            if(audioTrack == null){
                // When the recorder has an echo canceler, the track is created in the recorder's
                // audio session; otherwise the platform assigns a session.
                int sessionId = AudioCapture.getInstance().getAudioSessionId();
                if(sessionId != -1){
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,encoding, bufferSize * 5,  AudioTrack.MODE_STREAM, sessionId);
                }else{
                    audioTrack = new AudioTrack(streamType, sampleRate, channelConfig,encoding, bufferSize * 5,  AudioTrack.MODE_STREAM);
                }
                // If audioTrack already exists it is reused and play is not called again.
                audioTrack.play();
            }
        }
        catch (Exception e) {
            // Any failure leaves playing false and returns -1, so no play thread starts.
            Log.e(logTag, "OpenPlay(): err:" + e.toString());
            return -1;
        }
        playing = true;
        playThread = new Thread(new PlayLoop());
        playThread.start();
        Log.e(logTag, "OpenPlay(): success!");
        return 0;
    }

    public synchronized boolean stopPlay() {
        Log.e(logTag, "stopPlay");
        // playing goes false before the join so PlayLoop leaves its loop; the track is released
        // only after the thread has stopped writing.
        playing = false;
        audioQueue.clear();
        if (playThread != null) {
            try {
                playThread.join();
            }
            catch (InterruptedException e){
                e.printStackTrace();
            }
            playThread = null;
        }

        if (audioTrack != null)
        {
            Log.d(logTag, "stopTrack");
            try {
                audioTrack.stop();
                audioTrack.release();
            }catch (Exception e){
                Log.e(logTag, "stop throw Exception：" +e.toString());
                e.printStackTrace();
            }

            audioTrack = null;
        }
        else
        {
            Log.d(logTag, "track == null1");
        }
        muted = false;

        return true;
    }


    class PlayLoop
            implements Runnable
    {
        PlayLoop() {}

        public void run()
        {
            while(playing){

                byte[] data = audioQueue.poll();
                // On an empty queue the loop waits 20 ms and polls again rather than blocking, so
                // it notices playing turning false.
                if(data == null){
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if(audioTrack != null && !muted){
                    try {
                        // In stream mode this write blocks until the track's buffer accepts the
                        // data, which paces the loop.
                        audioTrack.write(data,0,data.length);
                    } catch (Exception e) {
                        Log.e(logTag, "write err:" + e.toString());
                        continue;
                    }
                }

                // With queueThreshold at 20, each write that leaves fewer than 5 packets queued is
                // followed by a 40 ms pause to let the queue refill.
                if(queueThreshold == 20){
                    if(audioQueue.size() < 5){
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
}
