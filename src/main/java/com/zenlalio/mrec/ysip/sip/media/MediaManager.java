/*
 * Runs a media session on its own looper thread. init starts the thread and blocks until its
 * handler exists, configure stores the remote endpoint and video size and posts a start message,
 * and uninit posts a quit message and blocks until the thread ends. The start message registers
 * this object as the sink for encoded video, captured audio and received frames, then builds the
 * native AV manager and TCP transport through YAVProc. Outgoing audio and encoded video go
 * straight to YAVProc while running and while the network check has not marked the link down.
 * Received video is relayed to the registered FrameCallback and received audio to G711Manager.
 */
package com.zenlalio.mrec.ysip.sip.media;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenlalio.mrec.comm.ylmp4.EncodedDataListener;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.sip.codecs.Codec;
import com.zenlalio.mrec.ysip.sip.codecs.G711Capture;
import com.zenlalio.mrec.ysip.sip.codecs.G711Manager;

import java.nio.ByteBuffer;

public class MediaManager implements EncodedDataListener ,AudioDataListener, FrameCallback, Runnable{
	private final String logTag="YL-AVM";
	private String remoteIp;
	private int remotePort;
	private int localVideoPort;
	private int localAudioPort;
	private int remoteVideoPort;
	private int remoteAudioPort;

	private final boolean enabledFlag=true;

	

	private final int sendModeNone=0;
	private final int sendModeTcp=1;
	private final int sendModeUdp=2;

	private int sendMode;            //发送方式
	private int recvMode;
	private String devName;

	/**
	 * Monitor for the running and threadReady handshake between the caller and the looper thread;
	 * waits on it are paired with the notify calls in run.
	 */
	private byte[] lock=new byte[0];
	private boolean running;
	private boolean threadReady;
	private int width;
	private int height;
	private int frameRate;
	private FrameCallback frameCallback;
	private boolean previewMirror;

	private MediaHandler mediaHandler;
	private boolean audioOnly;
	private int videoTransport;
	private final int msgTcpStart=1;
	private final int msgUdpStart=2;
	private final int msgCheckNet=3;
	private final int msgSendData=4;
	private final int msgQuit=5;
	private int audioFormat;
	/**
	 * Filled by YAVProc.checkNet on each periodic check. The second value as a share of the third
	 * drives recording mode, and the first decides whether the link is still up.
	 */
	private int netStats[]={0,0,0};
	/**
	 * Counts checks with a zero second value since the last recording-mode adjustment.
	 */
	private int badNetCount = 0;
	private boolean netOk = true;
	private boolean muted=false;
	private Codec codec;	

    public MediaManager() {

    }

    public synchronized void configure(
        String devName,
        String remoteIp, int remotePort, byte sendMode, byte recvMode, int frameRate, int videoFec, int audioFec,
        Codec codec, boolean previewMirror
	){
		this.previewMirror = previewMirror;
		this.sendMode=sendMode;
		this.recvMode=recvMode;
		this.devName=devName;
        this.remoteIp = remoteIp;
		this.remotePort = remotePort ;
		// Keeps the given frame rate only when previewMirror is set; otherwise it forces 20 fps,
		// which makes the video clock argument in the start message 90000/20 = 4500.
		this.frameRate = previewMirror ? frameRate : 20;
		this.audioFormat = codec.getPayloadType();
		this.codec = codec;

        // Looks up the selected preview size as a string such as 1280X720 and splits it on an
        // uppercase X; a size without that separator would throw.
        String videoRes = ParamStore.getInstance().getParam().yCameraParamBack.mSupportPreviewSizes.get(ParamStore.getInstance().getParam().mVideoRes);
        width = Integer.valueOf(videoRes.split("X")[0]);
        height = Integer.valueOf(videoRes.split("X")[1]);

	   // keep width as the shorter side and height as the longer side
	   int tmp = width;
	   // Normalizes to portrait: with 1280X720, tmp is 1280, width becomes 720 and height becomes
	   // 1280.
	   width = width > height ? height : width;
	   height =  tmp > height ? tmp : height;

	   // Each new configuration discards encoded video until a formatType 3 buffer arrives; see
	   // onAVEncData.
	   waitKeyFrame = true;

		// Only posts the start when init has already created the handler, so configure before init
		// stores the settings but starts nothing.
		if(mediaHandler!=null)
			mediaHandler.sendEmptyMessage(msgTcpStart);


	}

    /**
     * Returns at once if the looper thread is not ready. Otherwise it drops queued messages so the
     * quit is handled next, then blocks until run clears running.
     */
    public synchronized void uninit(){
		Log.e(logTag, "uninit()");
		boolean needStop;
		synchronized (lock) {
			needStop=threadReady;
		}
		if(!needStop)
			return;
		if(mediaHandler!=null){
			mediaHandler.removeCallbacksAndMessages(null);
			mediaHandler.sendEmptyMessage(msgQuit);
		}
		synchronized (lock) {			
			while(running){
				try {
					lock.wait();
				} catch (InterruptedException e) {}
			}
		}
	}

    
	/**
	 * Only the first callback set is kept; later calls leave it unchanged yet still return true.
	 */
	public boolean setFrameCallback(FrameCallback callback){
		if(frameCallback==null)
			frameCallback=callback;

		Log.e(logTag, "set:"+callback);
		return true;
	}

    
	private class MediaHandler extends Handler {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgTcpStart:		
				Log.e(logTag,"tcp remote_ip:"+remoteIp+"remote_port"+remotePort+
						"sendMode:"+sendMode+"recvMode:"+recvMode+"afmort = "+audioFormat+"    "+width+"X"+height);
				if(sendMode==sendModeTcp||sendMode==sendModeUdp)
					Mp4Recorder.getInstance().setTransListener(MediaManager.this);
				G711Capture.getInstance().setSink(MediaManager.this);
				YAVProc.getInstance().setOnRecvFrameCallback(MediaManager.this);
				// The video clock argument is 90000 divided by frameRate, so a zero frameRate
				// throws. The AVinfo audio format is 3 when the payload type is 0 and 2 otherwise.
				YAVProc.getInstance().createAVManager(96, 90000/frameRate, audioFormat, 160,
						new AVinfo(devName, width, height, frameRate, audioFormat == 0 ? 3:2,1,previewMirror));
				YAVProc.getInstance().createTcpTransport(remoteIp,0,remotePort,sendMode);
				// Starts the periodic network check, which is rescheduled every 15 seconds while
				// the link stays up.
				sendEmptyMessageDelayed(msgCheckNet, 15000);
				break;
			case msgUdpStart:
				Log.e(logTag,"udp remote_ip:"+remoteIp+"remote_vport"+
				remoteVideoPort+"rem_aport="+remoteAudioPort+"loc_vport="+localVideoPort+
				"loc_aport="+localAudioPort+"afmort = "+audioFormat + " vtrans:"+ videoTransport+" oad:"+audioOnly);
				if(!audioOnly && videoTransport != 0)
                {
                    Mp4Recorder.getInstance().setTransListener(MediaManager.this);
				}

                G711Capture.getInstance().setSink(MediaManager.this);
				YAVProc.getInstance().setOnRecvFrameCallback(MediaManager.this);

                YAVProc.getInstance().createAVManager(96, 90000/frameRate, audioFormat, 160,
						new AVinfo(devName, width, height, frameRate, audioFormat == 0 ? 3:2,1,previewMirror));

				if(!audioOnly) {
                    YAVProc.getInstance().createUdpVTransport(remoteIp,localVideoPort, remoteVideoPort, videoTransport == 2 ? true : false);
				}
                YAVProc.getInstance().createUdpATransport(remoteIp,localAudioPort,remoteAudioPort);

				break;
			case msgCheckNet:
				YAVProc.getInstance().checkNet(netStats);
				Log.e(logTag,netStats[0]+"x"+netStats[1]+"x"+netStats[2]);
				if(netStats[2] > 0)
				{
					// Integer percentage of the second stat over the third: 6 of 100 gives 6,
					// which is above 5 and switches recording mode off, while 5 of 100 gives 5 and
					// changes nothing.
					if ((netStats[1] * 100 / netStats[2]) > 5)
					{
						badNetCount = 0;
						Log.e(logTag,"---network bad adjust---");
						SipCommandSender.getInstance().setRecordingMode(false);
					}
					else if (netStats[1] ==0)
					{
						// Only checks with a zero second value count; the third such check since
						// the last adjustment switches recording mode back on.
						badNetCount++;
						if (badNetCount > 2)
						{
							badNetCount = 0;
							Log.e(logTag,"---network good adjust---");

							SipCommandSender.getInstance().setRecordingMode(true);
						}
					}
				}

				// A first stat of zero or less marks the link down: onAudioData and onAVEncData
				// then drop everything, and no further check is scheduled.
				if(netStats[0] <= 0)
				{
					Log.e(logTag,"network disconnect!");
					netOk = false;
				}
				else
				{
					if(running && mediaHandler!=null)
					{
						sendEmptyMessageDelayed(msgCheckNet, 15000);
					}
				}
				break;
			case msgSendData:
				// Queued sends are dropped once the session has stopped running.
				if(!running)
					return;
				YAVProc.getInstance().sendAVData(3,(byte[])msg.obj,msg.arg1);
				break;
			case msgQuit:
				// Releases in order: cancels pending checks, stops the recorder transport,
				// detaches the audio capture and frame callbacks, then destroys the native manager
				// and its senders before ending the loop.
				removeCallbacksAndMessages(null);
				Mp4Recorder.getInstance().stopTransport();
				G711Capture.getInstance().setSink(null);
				YAVProc.getInstance().setOnRecvFrameCallback(null);
				YAVProc.getInstance().destroyAVManager();
				Log.e(logTag, "uninit() end");
				
				// Quitting the looper makes Looper.loop return in run, which clears running and
				// wakes uninit.
				Looper.myLooper().quit();
				break;
			default:
				break;
			}
		}
	}
		
	@Override
	public void onAudioData(byte[] resultBuffer, int length) {
		// Audio is sent as type 3. It is dropped while muted or stopped, after a network-down
		// check, or on empty input.
		if(!netOk || !running||resultBuffer == null||length <= 0||muted)
				return;
		YAVProc.getInstance().sendAVData(3,resultBuffer,length);
	}


	@Override
	public void onFrame(ByteBuffer data, boolean isKey) {
		// Received frames are dropped until a FrameCallback is set.
		if (data == null || frameCallback == null)
			return;
		frameCallback.onFrame(data, isKey);
	}

	@Override
	public void onBuffer(ByteBuffer data) {
		if(data != null)
		{
			// Copies from position up to limit.
			int position = data.position();
			int limit = data.limit();

			// Reading the remaining bytes advances the buffer's position to its limit, so the
			// source buffer is consumed.
			byte []ttt = new byte[limit - position];
			data.get(ttt);
			G711Manager.getInstance().writeAudio(ttt);
		}

	}
	
	@Override
	public void run() {
		// The handler must be created after Looper.prepare so it binds to this thread's queue;
		// threadReady is published under the lock to release init.
		Looper.prepare();
		synchronized (lock) {
			mediaHandler = new MediaHandler();
			threadReady = true;
			lock.notify();
		}
		Looper.loop();
		Log.d(logTag, "mediaProc exit");
		// Runs after the loop quits: it resets the flags and the handler so init can start a new
		// thread, and wakes uninit.
		synchronized (lock) {
			running = false;
			threadReady = false;
			mediaHandler = null;
			lock.notify();
		}
	}

    /**
     * 初始化音视频底层，开启发送线程
     */
	public void init(){
		Log.e(logTag, " init()");
		synchronized (lock) {			
			if(running){
				Log.e(logTag, "avproc already running");
				return;
			}
			// Set before the thread starts so a second init returns early. init then blocks until
			// run sets threadReady, so mediaHandler exists for a configure that follows.
			running=true;
			new Thread(this, "YMediaProc").start();
			
			while(!threadReady){
				try {
					lock.wait();
				} catch (InterruptedException e) {}
			}
		}		
	}

	/**
	 * Only gates outgoing audio in onAudioData; video is unaffected.
	 */
	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}

    /**
     * 设置Codec静音状态
     * @param muted
     */
	public void setCodecMuted(boolean muted)
	{
		if(codec != null)
		{
			codec.setShield(muted);
		}
	}


	@Override
	public void onAVEncData(int formatType, byte[] buffer,int len) {
		if(!netOk || !running || buffer == null || len <= 0)
			return;
		// Buffers with formatType 2 or less are ignored. After configure, other types are dropped
		// until a type 3 buffer arrives; then type 3 goes out as 1 and any higher type goes out as
		// 2.
		if(formatType > 2)
		{
			if(waitKeyFrame && (formatType != 3))
			{
				return;
			}
			else
			{
				waitKeyFrame = false;
			}
			YAVProc.getInstance().sendAVData(formatType == 3 ? 1 : 2,buffer,len);
		}
	}
	
	@Override
	public void onAVFormat(MediaFormat outputFormat, int type,byte[] spsPps) {
	}
	private final int stateIdle=0;
	private final int stateConfigured=1;
	private final int stateRunning=2;
	private final int stateStopping=3;
	private final int stateStopped=4;
	private boolean waitKeyFrame=true;
}
