/*
 * Records encoded audio and video into MP4 files. Producer calls queue copied frames, a background
 * WriteLoop starts a MediaMuxer once both formats are known and drains the queues, and stopMuxer
 * finalises each file. The expected call order is startRecording, then setFormat for audio (type
 * 1) and video, then sample writes. Video is accepted from the first key frame, and audio only
 * after that. Muxer state and queue draining are serialised on lock, and outputPath reads go
 * through outputLock. Finished files lose their '.t' suffix, take an IMP name when that mode is
 * on, and are deleted when under 100 KiB.
 */
package com.zenlalio.mrec.comm.ylmp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds one recording session's muxer state, shared between the producer threads, the WriteLoop
 * thread and the stop calls.
 */
class Mp4Muxer {
    private final String TAG="yl-mp4";
    /**
     * Zero-length array used only as a monitor for muxer start, write and stop.
     */
    private  byte[] lock =new byte[0];
    private  String basePath;
    private String fileName;
    private String outputPath;
    private boolean recording;
    private Thread writeThread;

    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private byte[] codecSpecificData;
    private MediaMuxer muxer;
    /**
     * -1 means no track is added to the current muxer; both are reset to -1 after each stop so the
     * next muxer re-adds its tracks.
     */
    private int videoTrackIndex=-1;
    private int audioTrackIndex=-1;

    /**
     * Unbounded queues filled by writeVideoSample and writeAudioSample, drained by WriteLoop or by
     * the flush in stopMuxer.
     */
    private LinkedBlockingQueue<EncodedFrame> videoQueue=new LinkedBlockingQueue<EncodedFrame>();
    private LinkedBlockingQueue<EncodedFrame> audioQueue=new LinkedBlockingQueue<EncodedFrame>();
    /**
     * True only between muxer.start() and stopMuxer; WriteLoop writes only while it is set.
     */
    private boolean muxerStarted=false;
    private int sequence=0;
    private boolean needAudio=true;
    /**
     * Gates both writers: video is dropped until a key-frame buffer arrives, and audio is dropped
     * until then as well; stopRecording clears it.
     */
    private boolean keyFrameSeen=false;

    private boolean paused=false;
    /**
     * impMode gives the finished file an IMP name instead of 00N; impPending clears impMode once
     * the next file has been renamed.
     */
    private boolean impMode=false;
    private boolean impPending=false;
    /**
     * Counters for the periodic video frame-rate log in writeVideoSample.
     */
    private int frameCounter=0;
    private long fpsWindowStart=0;
    private byte[] outputLock=new byte[0];
    /**
     * Samples written into the current muxer; logged and zeroed at the end of every stopMuxer
     * call.
     */
    private long audioSampleCount=0;
    private long videoSampleCount=0;

    /**
     * starts recording into a new file under the given path
     * @param path directory prefix of the output file
     * @return 0
     */
    public int startRecording(String path){
       // generateFileName runs before the thread starts because startMuxer opens the MediaMuxer at
       // outputPath.
       synchronized (lock) {
          LogHelper.logError("startRecording");
          basePath=path;
          generateFileName();
          recording = true;
          // One WriteLoop per call; it runs until recording is cleared.
          writeThread=new Thread(new WriteLoop());
          writeThread.start();
       }
       return 0;
    }

    public void setNeedAudio(boolean need){
        needAudio=need;
        LogHelper.logError("setIsNeedAudio:"+needAudio);
    }

    public String getOutputPath(){
        synchronized(outputLock){
            return outputPath;
        }
    }

    /**
     * Type 1 is audio and any other value is video. Only the first format of each kind is kept
     * until stopRecording nulls them, so a later format within the same session is ignored.
     */
    public void setFormat(MediaFormat mediaFormat,int type,byte[] codecSpecificData){
        LogHelper.logError("setFormat "+mediaFormat);
        if (type==1){
            if (audioFormat==null)
                audioFormat=mediaFormat;
        }else{
            if (videoFormat==null){
                videoFormat=mediaFormat;
                this.codecSpecificData=codecSpecificData;
            }
        }
    }

    /**
     * Returns true once started. Creates the muxer lazily and adds each track only once, so a
     * retry after a partial attempt does not add a track twice. It starts only when both tracks
     * exist; an exception leaves it unstarted with the muxer object kept for the next try.
     */
    private boolean startMuxer(){
        synchronized(lock) {
            if (muxerStarted == true) {
                return true;
            }else {
                // Both formats are required even when needAudio is false, because audio frames are
                // still queued, as silence.
                if (audioFormat == null || videoFormat == null) {
                    return false;
                }else {
                    try {
                        if (muxer == null) {
                            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        }
                        if (videoFormat != null && videoTrackIndex == -1) {
                            videoTrackIndex = muxer.addTrack(videoFormat);
                        }

                        if (audioFormat != null && audioTrackIndex == -1) {
                            audioTrackIndex = muxer.addTrack(audioFormat);
                        }

                        if (videoTrackIndex != -1 && audioTrackIndex != -1) {
                            muxer.start();
                            muxerStarted = true;
                            LogHelper.logError("startMux suc:" + "vcnt = " + videoSampleCount + " acnt = " + audioSampleCount
                             +" aid:"+audioTrackIndex+" :vid"+videoTrackIndex);
                        }
                    }catch (Exception e){
                        muxerStarted=false;
                        LogHelper.logError("start mux err:"+e.toString());
                    }
                    return muxerStarted;
                }
            }
        }
    }

    /**
     * Finalises a closed file. Under 100 KiB (102400 bytes) the file is deleted and false
     * returned. Otherwise it applies the IMP name, moves the companion map, updates outputPath and
     * renames the video, returning true only when the final name is in place or unchanged.
     */
    private boolean renameFile(String oldName,String newName){
        LogHelper.logError("renameFile:= "+oldName+"new = "+newName);
        if (oldName==null || newName==null){
            return false;
        }

        File ofile=new File(oldName);
        if (ofile.exists() && ofile.length()<100*1024){
            ofile.delete();
            return false;
        }

        // The companion map name is taken from the text before the extension, e.g. "/sd/A_00N.MP4"
        // gives "/sd/A_00N.MAP.t". It is computed before the IMP swap so the map file follows the
        // renamed video.
        final String tmapOld=newName.substring(0,newName.lastIndexOf('.'))+".MAP.t";

        // e.g. "/sd/A_00N.MP4" becomes "/sd/A_IMP.MP4"; names already containing IMP are left
        // alone.
        if (impMode && !newName.contains("IMP")){
            newName=newName.replace("00N","IMP");
        }

        // The map moves from the pre-swap base with ".MAP.t" to the final base with ".MAP", e.g.
        // "/sd/A_00N.MAP.t" to "/sd/A_IMP.MAP", and never over an existing map.
        final String mapOld=newName.substring(0,newName.lastIndexOf('.'))+".MAP";
        if (!tmapOld.equals(mapOld)) {
            File tmap = new File(tmapOld);
            File map = new File(mapOld);
            if (tmap.exists() && !map.exists()) {
                tmap.renameTo(map);
            }
        }

        // outputPath now holds the final name, which getOutputPath and stopRecording return.
        outputPath=newName;

        // A pending reset takes effect only after this file is named, so the file recorded while
        // the reset was pending still gets IMP.
        if (impPending){
            impMode=false;
        }
        impPending=false;

        // Returns false when the source is gone or the target already exists, and in that case the
        // last file is not saved.
        if (!oldName.equals(newName)) {
            File obj = new File(newName);
            if (ofile.exists() && !obj.exists()) {
                ofile.renameTo(obj);
            } else {
                return false;
            }
        }

        StorageUtils.saveLastFile(newName);
        return true;
    }

    /**
     * Returns whether IMP mode is on. After a second press it stays true until renameFile applies
     * the pending reset.
     */
    public boolean toggleImpMode(){
        if (impPending==true){//pressed again while a reset is pending: cancel the reset
            impPending=false;
            impMode=true;
        }else if (impMode==true){ //already in IMP mode: reset it after the current file
            impPending=true;
        }else {//not in IMP mode: turn it on
            impPending=false;
            impMode=true;
        }
        return impMode;
    }

    public boolean isImpMode() {
        return impMode;
    }

    /**
     * Ends the session and returns the final path, or null if no path was ever set. The returned
     * file may just have been deleted for being under 100 KiB.
     */
    public String stopRecording(){
        // Cleared, and the thread joined, before taking the lock: the WriteLoop takes the lock on
        // each pass, so it could not reach its while condition while the lock is held.
        recording=false;
        try {
            if (writeThread != null) {
                writeThread.join();
            }
            LogHelper.logError("mThread exit suc");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized(lock) {
            LogHelper.logError("StopRecord");

            LogHelper.logError("alist--->"+audioQueue.size()+"--vlist--->"+videoQueue.size());
            // Frames still queued are dropped, not written.
            audioQueue.clear();
            videoQueue.clear();
        }


        recording = false;
        // recording is already false here, so stopMuxer skips its flush loop and does not generate
        // a new file name.
        stopMuxer();
        videoFormat=null;
        audioFormat=null;
        sequence=0;

        final String path=outputPath;
        if(path!=null) {
            File file = new File(path);
            // Same 100 KiB threshold as renameFile; this also covers a path that was never
            // renamed, e.g. the ".MP4.t" path when the muxer never started.
            if (file.exists() && file.length() < 100 * 1024) {
                LogHelper.logError("warn: delete:"+file.getName());
                file.delete();
            }
        }

        LogHelper.logError("MP4MUX end");
        keyFrameSeen=false;
        return path;
    }

    /**
     * The presentation time is replaced with the monotonic clock in microseconds, e.g. a nanoTime
     * of 5,000,000,000 gives 5,000,000 us, so audio and video share one time base.
     */
    public void writeAudioSample(MediaCodec.BufferInfo bufferInfo,byte[] encodedData, int len) {
        if(!recording || keyFrameSeen!=true) return;

        EncodedFrame frame=new EncodedFrame();
        bufferInfo.presentationTimeUs=System.nanoTime()/1000;

        frame.setBufferInfo(bufferInfo);
        // The copy decouples the queued frame from the caller's array; unlike the video path,
        // bufferInfo.size is left as given.
        final byte[] data=new byte[len];
            System.arraycopy(encodedData,0,data,0,len);
        if (needAudio){

        }else {
            // audio disabled: write silence
            Arrays.fill(data,(byte)0);
        }
        frame.setBuffer(ByteBuffer.wrap(data));
        audioQueue.offer(frame);
    }

    /**
     * Logs the frame rate roughly every 5 s. Once more than 50 frames have arrived and 4990 ms
     * have passed, it prints frameCounter/5, e.g. 150 frames gives 30. Counting happens even when
     * not recording.
     */
    public void writeVideoSample(MediaCodec.BufferInfo bufferInfo, byte[] encodedData, int len)  {
        if (fpsWindowStart==0){
            fpsWindowStart=System.currentTimeMillis();
        }
        frameCounter++;
        if (frameCounter>50 && (System.currentTimeMillis()-fpsWindowStart)>=4990){
            LogHelper.logInfo("---vdat--->"+(frameCounter/5));
            frameCounter=0;
            fpsWindowStart=System.currentTimeMillis();
        }
        // Before the first key frame, non-key frames are dropped; once a key frame passes,
        // keyFrameSeen also opens the audio path.
        if (!recording ||
                (keyFrameSeen!=true && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME)==0)){
            LogHelper.logError("----wait for ---");
            return;
        }

        keyFrameSeen=true;
        EncodedFrame frame=new EncodedFrame();
        bufferInfo.presentationTimeUs=System.nanoTime()/1000;
        // the first 4 bytes of the encoded buffer are skipped
        bufferInfo.size=len-4;
        frame.setBufferInfo(bufferInfo);
        // e.g. len 1004 gives a 1000-byte sample copied from offset 4; a len below 4 makes the
        // array size negative and throws.
        final byte[] data=new byte[bufferInfo.size];
        System.arraycopy(encodedData, 4, data, 0, bufferInfo.size);
        frame.setBuffer(ByteBuffer.wrap(data));
        // The key-frame flag lets stopMuxer stop its flush at the next key frame.
        frame.setKeyFrame((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME)!=0);
        videoQueue.offer(frame);
    }

    /**
     * Names the file from the current date in DateFormatter's default format, with a ".MP4.t"
     * suffix that stopMuxer later strips. basePath is joined with no separator, so it must end
     * with one.
     */
    private int generateFileName(){
        fileName = DateFormatter.formatDate(new Date(), DateFormatter.defaultFileFormat);
        outputPath = basePath + fileName + ".MP4.t";
        LogHelper.logError("Path : " + basePath + " Name : " + outputPath);
        return 0;
    }

    /**
     * If recording is still on (a file split), it first writes queued pairs until the head video
     * frame is a key frame or the video queue is empty, so the next file starts on that key frame.
     * Formats are kept, so WriteLoop's next startMuxer can open the newly named file at once.
     */
    public void stopMuxer(){
        synchronized(lock) {
            if (muxerStarted == true) {
                try {
                    LogHelper.logError("stopMux "+recording);
                    // flush queued samples up to the next key frame
                    while (recording && muxerStarted==true) {
			           EncodedFrame f=videoQueue.peek();
                        if(f==null || f.isKeyFrame()) {
                            break;
                        }
                        // One audio frame per video frame keeps the two tracks roughly interleaved
                        // while flushing.
                        EncodedFrame c = audioQueue.poll();
                        if (c != null){
                            LogHelper.logError("write a");
                            muxer.writeSampleData(audioTrackIndex, c.getBuffer(), c.getBufferInfo());
                            audioSampleCount++;
                        }
                        f = videoQueue.poll();
                        if (f!=null) {
                            muxer.writeSampleData(videoTrackIndex, f.getBuffer(), f.getBufferInfo());
                            videoSampleCount++;
                        }
                    }

                    // Cleared before stop() so that a failing stop still leaves the muxer marked
                    // as not started.
                    muxerStarted = false;
                    muxer.stop();
                    muxer.release();
                    muxer = null;

                    audioTrackIndex = -1;
                    videoTrackIndex = -1;

                    synchronized (outputLock){
                        // Strips the trailing ".t", e.g. "X.MP4.t" becomes "X.MP4".
                        renameFile(outputPath,outputPath.endsWith(".t") ? outputPath.substring(0,outputPath.length()-2) : outputPath);
                        LogHelper.logError("stopMux end:" +"vframecnt = " + videoSampleCount + "  aframecnt = " + audioSampleCount);
                        if (recording){
                            generateFileName();
                        }
                    }

                } catch (Exception e) {
                    // On failure the file is not renamed and no new name is generated; the muxer
                    // is released and the tracks reset, so a later startMuxer creates a new muxer
                    // at the same outputPath.
                    LogHelper.logError("stop err:" + e.toString());
                    if (muxer != null) {
                        muxer.release();
                    }
                    muxer = null;
                    audioTrackIndex = -1;
                    videoTrackIndex = -1;
                }
            }
            LogHelper.logError("stopMux vf:"+videoSampleCount+"    af:"+audioSampleCount);
            audioSampleCount=0;
            videoSampleCount=0;
        }
    }

    /**
     * Consumer thread. Each pass tries startMuxer and sleeps 20 ms when both queues are empty or
     * the muxer has not started. Otherwise it writes at most one video and one audio frame under
     * lock, so frames build up in the queues while the muxer waits for its formats.
     */
    private class WriteLoop implements Runnable {
        @Override
        public void run() {
            while (recording){
                startMuxer();
                if (audioQueue.isEmpty() && videoQueue.isEmpty() || muxerStarted==false){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    synchronized(lock) {
                        // Checked again under lock because stopMuxer may have closed the muxer
                        // since the check above; continue releases the lock and re-tests
                        // recording.
                        if (muxerStarted == false) {
                            continue;
                        }
                        try {
                            EncodedFrame c = videoQueue.poll();
                            if (c != null) {
                                muxer.writeSampleData(videoTrackIndex, c.getBuffer(), c.getBufferInfo());
                                videoSampleCount++;
                             }

                            EncodedFrame f = audioQueue.poll();
                            if (f != null) {
                                muxer.writeSampleData(audioTrackIndex, f.getBuffer(), f.getBufferInfo());
                                audioSampleCount++;
                             }
                        } catch (Exception e) {
                            // A failed write drops that frame and the loop continues.
                            LogHelper.logError("write err:" + e.toString());
                        }
                    }
                }
            }
            LogHelper.logError("mthread exit ");
        }
    }
}
