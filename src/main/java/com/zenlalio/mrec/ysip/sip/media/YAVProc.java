/*
 * Java front for the native yavproc library, which is loaded once when the class loads. A single
 * shared instance holds native handles for one AV manager and its TCP, UDP video and UDP audio
 * senders, with zero meaning none. Senders are created against the current manager handle, so
 * createAVManager must come first, and destroyAVManager releases the senders before the manager.
 * Native code calls back onVData and onAData, which forward to the registered FrameCallback.
 */
package com.zenlalio.mrec.ysip.sip.media;

import android.util.Log;

import java.nio.ByteBuffer;

public class YAVProc {
	private static boolean load = false;
	private static volatile YAVProc instance;
	private final String TAG="YL-AVPROC";
	
	private long manager=0;
	private long tcpsender=0;
	private long udpvsender=0;
	private long udpasend=0;
	
	private FrameCallback callback;

	private YAVProc(){}
	
	/**
	 * Double-checked creation on the class lock; the volatile field makes the built instance
	 * visible to other threads.
	 */
	public static YAVProc getInstance(){		
		if(instance==null)
		{
			synchronized (YAVProc.class) {
				if(instance==null)
					instance=new YAVProc();
			}
		}

		return instance;
		
	}

	static {
		if (!load)
		{
			System.loadLibrary("yavproc");
			load = true;
		}
	}
	
	public synchronized void createAVManager(int vPayloadType, int vClockRate, 
			int aPayloadType, int aFrameSampleNum, AVinfo info)
	{
		Log.e(TAG, "createAVManager");
		manager = nativeCreateAVManager(vPayloadType, vClockRate, aPayloadType, aFrameSampleNum, info);
		Log.e(TAG, "manager = "+manager);
	}
	public synchronized void destroyAVManager()
	{
		// Each sender is released and zeroed before the manager it was created from, and the
		// zeroing makes repeated calls do nothing.
		if(tcpsender != 0)
		{
			nativeDestroySender(tcpsender);
			tcpsender=0;
		}

		if(udpasend !=0)
		{
			nativeDestroySender(udpasend);
			udpasend=0;
		}

		if(udpvsender!=0)
		{
			nativeDestroySender(udpvsender);
			udpvsender=0;
		}
		if(manager!=0)
		{
			nativeDestroyAVManager(manager);
			manager=0;
		}
	}
	public synchronized void createTcpTransport(String remoteip,
			int localPort, int remotePort, int sendMode)
	{
		// Passes the current manager handle, which is zero if createAVManager has not run.
		tcpsender = nativeCreateTcpSender(manager, remoteip,localPort,remotePort,sendMode);
		Log.e(TAG, "createTcpTransport:"+tcpsender);

	}
	public synchronized void createUdpVTransport(String remoteip,
		int localPort,int remotePort, boolean protect)
	{
		udpvsender=nativeCreateUdpVSender(manager, remoteip, localPort, remotePort, protect);
	}
	public synchronized void createUdpATransport(String remoteip,
		int localPort,int remotePort)
	{
		udpasend=nativeCreateUdpASender(manager, remoteip, localPort, remotePort);
	}
	
	public synchronized void sendAVData(int type,byte[] buffer, int bufferSize)
	{
		// Data sent before createAVManager or after destroyAVManager is dropped without error.
		if(manager!=0)
			nativeInputAVData(manager, type,buffer, bufferSize);
	}
	
	public void setOnRecvFrameCallback(FrameCallback callback)
	{
		this.callback = callback;
	}
	/**
	 * called by native
	 * @param buffer
	 */
	private void onVData(ByteBuffer buffer) {
		if (callback != null && buffer != null) {
			// Key status is read from the byte at index 4, so buffers shorter than five bytes
			// throw.
			callback.onFrame(buffer, isKey(buffer.get(4)));
		}
	}
	/**
	 * called by native
	 * @param buffer
	 */
	private void onAData(ByteBuffer buffer) {
		if (callback != null && buffer != null) {
			callback.onBuffer(buffer);
		}
	}
	public synchronized void checkNet(int warnParam[])
	{
		// Without a TCP sender, warnParam is left unchanged and the caller sees its previous
		// values.
		if(tcpsender == 0)
			return;
		nativeCheckNet(tcpsender, warnParam);
	}

	private boolean isKey(byte type) {
		// Keeps the low five bits: 0x65 gives 5 and counts as key, while 0x41 gives 1 and does
		// not.
		int t = type & 0x1f;
		return t == 5 || t == 7 || t == 8;
	}

	private final native long nativeCreateAVManager(int vPayloadType, int vClockRate, 
			int aPayloadType, int aFrameSampleNum, AVinfo info);
	private final native void nativeDestroyAVManager(long hndl);	
	private final native long nativeCreateTcpSender(long hndl, String remoteip, int localPort, int remotePort, int sendMode);
	private final native long nativeCreateUdpVSender(long hndl, String remoteip, int localPort, int remotePort, boolean protect);
	private final native long nativeCreateUdpASender(long hndl, String remoteip, int localPort, int remotePort);
	private final native void nativeDestroySender(long hndl);	
	private final native void nativeInputAVData(long hndl,int type,byte[] buffer, int bufferSize);
	private final native void nativeCheckNet(long hndl,int warnParam[]);
	

}
