/*
 * Gives the app one entry point for SIP signalling and media. Commands and messages go through the
 * user agent that Receiver returns for the stored context, so setContext must run before any send.
 * Location and status reports are built as XML and sent to the server username from
 * DatabaseManager. A single MediaManager is created, configured, muted and released under lock. A
 * frame callback set before startMedia is kept and attached once media starts.
 */
package com.zenlalio.mrec.ysip;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.zenlalio.mrec.comm.protocol.LocationMessage;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.sip.codecs.Codec;
import com.zenlalio.mrec.ysip.sip.codecs.G711Manager;
import com.zenlalio.mrec.ysip.sip.media.FrameCallback;
import com.zenlalio.mrec.ysip.sip.media.MediaManager;
import com.zenlalio.mrec.ysip.sip.sipua.SipUserAgent2;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class SipCommandSender {
	private Context context = null;
	private static volatile SipCommandSender instance;

	private final String TAG = "SCMD";

	public static SipCommandSender getInstance() {
		if (instance == null) {
			synchronized (SipCommandSender.class) {
				if (instance == null)
					instance = new SipCommandSender();
			}
		}
		return instance;
	}

    private SipCommandSender() {

    }

	/**
	 * Static because it only forwards the flag to the G711Manager singleton and touches no state
	 * here.
	 */
	static public void setCodecEnabled(boolean use){
		G711Manager.getInstance().switchBluetooth(use);
	}

	public void setContext(Context ctx) {
		// Only the first non-null context is kept; later calls are ignored, while a call passing
		// null leaves the field open for a later one.
		if(context == null) {
			this.context = ctx;
		}
	}

	private int sendCommand( String msg, String to, String uri) {

		SipUserAgent2 ua = Receiver.getUserAgent(context);
		// Commands go out only through a registered agent. Otherwise the method logs and returns
		// -1; a registered agent's own return value is passed back instead.
		if( ua != null && ua.isRegistered() )
		{
			try {
				msg = new String(msg.getBytes("UTF-8"),"UTF-8") ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return ua.sendCommand(msg, to, uri);
		}

		Log.e(TAG, "reg first");
		return -1;
	}

    /**
     * 接听电话
     */
    public void answerCall() {

        Log.e(TAG, "answer");
        // Called on the thread named "main", the answer runs on a new thread so the main thread is
        // not blocked; on any other thread it runs inline. Unlike rejectCall, this does not check
        // for an active call first.
        if(Thread.currentThread().getName().equalsIgnoreCase("main")){
            new Thread(){
                @Override
                public void run() {
                    Receiver.getUserAgent(context).answerCall();
                }
            }.start();
        }else{
            Receiver.getUserAgent(context).answerCall();
        }
    }

    /**
     * 拒接电话
     */
    public void rejectCall() {
        // With no active call, reject does nothing and is not logged.
        if(!Receiver.isCallActive()){
            return;
        }

        LogHelper.logError("callreject.");
        if(Looper.getMainLooper()  == Looper.myLooper()){
            new Thread(){
                @Override
                public void run() {
                    Receiver.getUserAgent(context).rejectCall();
                }
            }.start();
        }else{
            Receiver.getUserAgent(context).rejectCall();
        }
    }

	/**
	 * 发送message
     */
	public void sendMessage(final String message, final boolean needresp)
	{
		// Null or empty text is dropped before any thread is started.
		if( message == null || message.length() <= 0) return ;
		// Same main-thread hand-off as rejectCall, checked by Looper rather than thread name.
		if(Looper.getMainLooper()  == Looper.myLooper()){
			new Thread(){
				@Override
				public void run() {
					Receiver.getUserAgent(context).sendMessage(message, null, needresp);
				}
			}.start();
		}else{
			Receiver.getUserAgent(context).sendMessage(message, null, needresp);
		}
	}

	/**
	 * 发送GPS坐标
     */
	public void sendLocationInfo(Context context, String latitude, String longitude, String altitude, int stars, String pdop, String speed, String direction) {

		// The message is addressed with the server username, and withLocation receives longitude
		// before latitude, the reverse of this method's parameter order.
		String command = new LocationMessage("LocationInfo", "9527", DatabaseManager.getInstance().getParam().mServerUsername)
				.withLocation(longitude, latitude, altitude, stars, pdop, speed, direction)
				.toXmlString();

		sendCommand( command , DatabaseManager.getInstance().getParam().mServerUsername, null);
	}

	public void sendDeviceStatus(int battery, boolean isVideoRecord, boolean isAudioRecord, boolean isCall) {


		// The server username is both the destination and the DeviceID element.
		String to = DatabaseManager.getInstance().getParam().mServerUsername;

		StringBuffer mXmlstr = new StringBuffer() ;

		mXmlstr.append( "<?xml version=\"1.0\"?>\n");
		mXmlstr.append( "<Notify>\n");
		mXmlstr.append( "<CmdType>DevStatus</CmdType>\n") ;
		// Each boolean is written as 1 or 0.
		mXmlstr.append( "<VideoRecord>" + (isVideoRecord ? 1 : 0) + "</VideoRecord>\n") ;
		mXmlstr.append( "<AudioRecord>" + (isAudioRecord ? 1 : 0) + "</AudioRecord>\n") ;
		mXmlstr.append( "<CallState>" + (isCall ? 1 : 0) + "</CallState>\n") ;

		mXmlstr.append( "<Battery>" + battery + "</Battery>\n" );
		mXmlstr.append( "<Space>" + getStorageInfo() + "</Space>\n") ;

		mXmlstr.append( "<SN>123</SN>\n" );
		mXmlstr.append( "<DeviceID>" + to + "</DeviceID>\n" );
		mXmlstr.append( "<Status>OK</Status>\n" );
		mXmlstr.append( "</Notify>" );

		sendCommand( mXmlstr.toString() , to, null);
	}
	private String getStorageInfo()
	{
		// With no external storage directory, or one reporting zero total space, the result is
		// "0M/0M".
		File fsFile =  Environment.getExternalStorageDirectory();
		if (!fsFile.exists() || fsFile.getTotalSpace() <= 0){
			return  "0M/0M";
		}
		long available = SystemUtils.getAvailableStorage();
		long total = fsFile.getTotalSpace();

		// Integer division by 1,000,000 truncates to decimal megabytes; e.g. 2,500,000,000
		// available and 31,999,999,999 total gives "2500M/31999M".
		return (available/1000000) + "M/" + (total/1000000) + "M";
	}

	/**
	 * 设置录像模式
	 * @param outOfRec
     */
	public int  setRecordingMode(boolean      outOfRec){

		// Passes back the recorder's status code unchanged.
		return Mp4Recorder.getInstance().setTransportMute(outOfRec);
	}

	/**
	 * 获取录像模式
     */
	public int  getRecordingState( ){

		// Returns whatever Mp4Recorder.requestKeyFrame returns.
		return Mp4Recorder.getInstance().requestKeyFrame();
	}

	private MediaManager mediaTrans = null;
	/**
	 * Guards mediaTrans and pendingCallback, so setup, release and callback changes never
	 * interleave.
	 */
	private byte[] lock = new byte[0];
	private FrameCallback pendingCallback = null;

	/**
	 * set frame listener
	 * @param callback
	 * @return
     */
	public boolean setMediaCallback(FrameCallback callback)
	{
		synchronized(lock) {
			// 媒体传输尚未初始化时先保存，初始化后再设置
			if(mediaTrans == null)
			{
				pendingCallback = callback;
				return true;
			}
			// Once media exists, the callback is applied at once and the manager's result is
			// returned.
			return mediaTrans.setFrameCallback(callback);
		}
	}

	/**
	 * 释放相关资源
     */
	public void releaseMedia()
	{
		synchronized(lock) {
			if (mediaTrans != null) {
				mediaTrans.uninit();
				mediaTrans = null;
			}
			// The pending callback is cleared too, so a callback must be set again before the next
			// startMedia if frames are still wanted.
			pendingCallback = null;
		}
	}

	/**
	 * 初始化媒体传输
     */
    public boolean  startMedia( String localIp, String remoteIp,
			      int localPort, byte codecNum, byte transportType, Codec audioCodec, boolean isTrustedServer )
    {
    	synchronized(lock) {

            // A second start keeps the existing configuration; releaseMedia must run first to
            // change addresses, ports or codec.
            if (mediaTrans != null) {
                LogHelper.logError("media trans is already init");
                return true;
            }
            mediaTrans = new MediaManager();
            mediaTrans.init() ;
			mediaTrans.configure(localIp, remoteIp, localPort,
					codecNum, transportType, 25, 0, 0, audioCodec, isTrustedServer);


			//设置帧回调
			if(pendingCallback != null)
			{
				// Attaches the callback saved by setMediaCallback before the media manager
				// existed.
				mediaTrans.setFrameCallback(pendingCallback);
			}
        }

        // Returns true on both the new-setup and already-started paths.
        return true;
    }

	public void setMuted(boolean isMuted) {
		synchronized(lock) {

            // Before startMedia, mute requests are dropped, not stored for later.
            if (mediaTrans != null) {
                mediaTrans.setMuted(isMuted);
            }
        }
	}

	public void setPaused(boolean isPaused){
		synchronized(lock){
			if(mediaTrans!=null){
				// Pausing maps to codec muting on the media manager; like setMuted, it has no
				// effect before startMedia.
				mediaTrans.setCodecMuted(isPaused);
			}
		}
	}
}
