/*
 * Wraps a native library that is loaded when the class is first used; a load failure is only
 * logged. init and uninit toggle a shared flag so the native setup runs once per cycle, and
 * encData and decData return 0 without calling native code while uninitialised. Every public
 * method locks the class, so the native calls never overlap.
 */
package com.zenlalio.mrec.ysip.ptt;

import android.util.Log;

public class YLPTT {
	private static final String TAG = "YL-PTT";
	private static boolean mInit;
	
	static {
		try {
			 System.loadLibrary("ylptt");
		} catch (Throwable err) {
			Log.e(TAG, "load err!" + err.toString());
		}
	}

	public synchronized static void init(boolean isMicGw, int auth, int serverId, boolean background) {
		if (!mInit) {
			nativeInit(isMicGw, auth, serverId, background);
			mInit = true;
		}
	}

	private static final native void nativeInit(boolean isMicGw, int auth, int serverId, boolean background);

	public synchronized static void uninit() {
		if (mInit) {
			nativeUninit();
			mInit = false;
		}
	}

	private static final native void nativeUninit();
	
	public synchronized static int encData(byte[] in, int inlen, byte[] out) {
		if (mInit) {
			return nativeEncData(in, inlen, out);
		} else {
			return 0;
		}
	}
	
	public synchronized static int decData(byte[] in, int inlen, byte[] out) {
		if (mInit) {
			return nativeDecData(in, inlen, out);
		} else {
			return 0;
		}
	}
	
	private static final native int nativeDecData(byte[] in, int inlen, byte[] out);
	private static final native int nativeEncData(byte[] in, int inlen, byte[] out);
}
