/*
 * Runs one UDP session with a device. start() opens a socket on a free local port, a receive
 * thread and a handler thread whose first message sends a Type 0 hello. An accepted hello reply
 * starts a Type 1 message repeated every 15 seconds. The receive thread parses each datagram in
 * handleReceived, caching the device type and parameter set and passing results to the single
 * ParamsListener. stop() has the handler thread send a goodbye, waits up to two seconds for it,
 * then closes the socket to end the receive loop and clears the cached state.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.string.JsonUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpManager {
	private final String logTag = "CY-UDP";
	private static String SAMPLE_PARAMS_JSON = "{\"Type\":\"2\",\n" + 
			"    \"VideoRes\":3,\n" + 
			"    \"VideoQuality\":0,\n" + 
			"    \"VidPtime\":4,\n" + 
			"    \"SnapRes\":4,\n" + 
			"    \"SnapShot\":1,\n" + 
			"    \"SnapShotTime\":1,\n" + 
			"    \"PostRec\":0,\n" + 
			"    \"PreRec\":0,\n" + 
			"    \"ServerIP\":\"192.168.0.251\",\n" + 
			"    \"ServerPort\":5070,\n" + 
			"    \"User\":\"000811\",\n" + 
			"    \"DevId\":\"mt0811\",\n" + 
			"    \"NetTransRes\":1,\n" + 
			"    \"NetTransBit\":\"2.0Mb\",\n" + 
			"    \"LocationFreq\":5,\n" + 
			"    \"FtpIp\":\"192.168.0.251\",\n" + 
			"    \"FtpPort\":21,\n" + 
			"    \"FtpUser\":\"admin\",\n" + 
			"    \"FtpPwd\":\"123456\",\n" + 
			"    \"FtpHttpPort\":80,\n" + 
			"    \"InfraredAuto\":1,\n" + 
			"    \"Fbutton\":1,\n" + 
			"    \"PlaybackPwd\":\"000000\",\n" + 
			"    \"IndicatorLight\":1\n" + 
			"    }";
	/**
	 * Bound to handlerThread's looper, so the hello, the 15-second repeats and the goodbye are all
	 * sent from that thread.
	 */
	private Handler handler;
	private Thread recvThread;
	/**
	 * Checked by every send path and by the receive loop; start sets it and stop clears it only
	 * after the goodbye.
	 */
	private boolean running = false;
	private DatagramSocket socket;
	private HandlerThread handlerThread;
	private ZfyParameters params = null;
	private ParamsListener listener;
	private String apIp = null;
	/**
	 * Stays -1 until a Type 0 reply with Result 0 carries a non-negative DevType; stop resets it.
	 */
	private int deviceType = -1; //设备类型
	private InetSocketAddress deviceAddress = null;
	/**
	 * Zero-length arrays used only as monitors: stopLock lets stop wait for the handler's goodbye,
	 * and listenerLock keeps listener swaps from interleaving with callbacks from the receive
	 * thread.
	 */
	private byte[] stopLock = new byte[0];
	private byte[] listenerLock = new byte[0]; //监听锁
	private boolean closing = false;

	private UdpManager() {
	}

	/**
	 * Holder class, so the instance is created on first getInstance call, with class loading
	 * providing the thread safety.
	 */
	private static class InstanceHolder{
		private static UdpManager instance = new UdpManager();
	}

	public ZfyParameters setParamsListener(ParamsListener l) {

		synchronized (listenerLock) {
			listener = l;
			Log.e(logTag , "setOnParamsListener: "+l+"------->"+params);
			if (params == null) {
				return null;
			}
			// Hands back the cached set only when a listener is being installed, so a late
			// subscriber gets the last received values at once; clearing the listener returns
			// null.
			return l!=null? params:null;
		}
	}

	public boolean sendTimeQuery() {
		if (!running || closing) return false;

		try {
			// Sends Type 1 with the current epoch milliseconds as the string Value.
			String time = "" + System.currentTimeMillis();
			String msg = buildMessage(time, null, 1);

			byte[] bytes = msg.getBytes();
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, deviceAddress);
			Log.e(logTag, "send :" + msg);
			socket.send(packet);
		} catch (Exception e) {
			Log.e(logTag, "send err:"+e.toString());
			return false;
		}

		return true;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public static UdpManager getInstance() {
		return InstanceHolder.instance;
	}

	public String getApIp() {
		return apIp;
	}

	public synchronized void start(Context ctx) {
		Log.e(logTag, "start udp");

		if (running) {
			Log.e(logTag, "already start");
			return ;
		}

		// Default device address keeps the first three dotted parts of the local address and ends
		// with 1, e.g. a.b.c.57 becomes a.b.c.1.
		String localIp = SystemUtils.getLocalIpAddress(true);
		String[] ips = localIp.split("\\.");
		ips[ips.length-1] = "1";
		String tmp = "";
		for (int i = 0; i < ips.length-1; i++) {
			tmp += ips[i];
			tmp += ".";
		}
		tmp += "1";

		apIp = tmp;
		int port = 8081;
		LocalParam param = ParamStore.getInstance().getParam();
		// A stored server IP overrides the derived address together with its own UDP port; an
		// empty one keeps the derived address and port 8081.
		if (param.mZfyServerIP.length() > 0) {
			apIp = param.mZfyServerIP;
			port = param.mZfyUdpPort;
		}
		deviceAddress = new InetSocketAddress(apIp, port);

		Log.e(logTag, "locip = " +localIp +" apip = "+apIp);
		try {
			socket = new DatagramSocket(0);
			recvThread = new Thread(receiveTask);
			recvThread.setName("CY-RECV");
			// Set before the thread starts so its loop condition is already true on entry.
			running = true;
			recvThread.start();
			// Started last: its first message sends the hello, which needs socket, address and
			// running in place.
			startHandlerThread();
		} catch (Exception e) {
			Log.e(logTag, "start err:"+e.toString());
			e.printStackTrace();
		}



	}


	public synchronized void stop() {
		if (!running)
			return;

		Log.e(logTag, "stop udp");
		if (handlerThread != null) {
			// Drops pending 15-second repeats so the goodbye is the last message handled.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(256);

			synchronized (stopLock) {
				try {
					// If the handler does not notify within two seconds, stop carries on anyway.
					stopLock.wait(2*1000); //等待2秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared after the goodbye, which sendCommand sends only while running.
		running = false;
		
		try {
			// Closing the socket makes the blocked receive throw; the loop then sees running false
			// and exits, so join returns.
			socket.close();
			recvThread.join();
		} catch (Exception e) {
			Log.e(logTag, "join err:" + e.toString());
		}

		Log.e(logTag, "stop end");
		// Cleared so the next start derives the address again and setParamsListener returns null
		// until new parameters arrive.
		apIp = null;
		deviceAddress = null;
		params = null;
		deviceType = -1;
	}

	/**
	 * Not synchronized, so the handler thread can send the goodbye while stop holds this object's
	 * monitor waiting on stopLock.
	 */
	private boolean sendCommand(String value,String result , int type) {
		if (!running || closing) return false;

		String json = buildMessage(value, result, type);

		if (null == json) {
			Log.e(logTag, "create Json err!");
			return false;
		}

		try {
			byte[] bytes = json.getBytes();
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, deviceAddress);
			Log.e(logTag, "send :" + json);
			socket.send(packet);
		} catch (Exception e) {
			Log.e(logTag, "send err:"+e.toString());
			return false;
		}
		return true;
	}

	public synchronized boolean sendParameters(ZfyParameters params ) {
		if (!running || closing) return false;

		try {
			Gson gson = new Gson();

			// Gson maps each field name straight to its key; with default settings null fields are
			// left out.
			String json = gson.toJson(params, ZfyParameters.class);
			byte[] bytes = json.getBytes();
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, deviceAddress);
			Log.e(logTag, "send :" + json);
			socket.send(packet);
		} catch (Exception e) {
			Log.e(logTag, "send err:"+e.toString());
			return false;
		}
		return true;
	}



	private Runnable receiveTask = new Runnable() {

		@Override
		public void run() {
			byte[] rBuffer = new byte[1024]; 
			DatagramPacket packet = new DatagramPacket(new byte[1], 1);
			while (running && !closing) {
				// Reset every pass because receive shrinks the packet length to the last datagram,
				// which would otherwise cut the next one to that size; datagrams over 1024 bytes
				// are truncated.
				packet.setData(rBuffer);
				try {
					socket.receive(packet);
					if (!closing) {
						String msg = new String(rBuffer, 0, packet.getLength()).trim();
						handleReceived(msg);	
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(logTag, "recv err:"+e.toString());
				}
			}
			Log.e(logTag, "recv exit");
		}
	};


	private void handleReceived(String msg) {
		Log.e(logTag , "recv:  " + msg);
		try {
			int type = JsonUtils.getInt(msg, "Type", -1);
			Log.e(logTag , "type = " + type);
			switch (type) {
			case 0:
				int  value = JsonUtils.getInt(msg, "Value", -1);
				int ret = JsonUtils.getInt(msg, "Result", -1);
				int dtype = JsonUtils.getInt(msg, "DevType", -1);
				// Only Value 1, Result 0 and a non-negative DevType count as an accepted hello;
				// message 1 then starts the repeating Type 1 sends.
				if (value == 1 && ret == 0 && dtype >= 0) {
					deviceType = dtype;
					handler.sendEmptyMessage(1);
				}
				break;
			case 1:
				try {
					int r = JsonUtils.getInt(msg, "Result", -1);
					long tm = JsonUtils.getLong(msg, "Value", -1L);
					Log.e(logTag , "time result  --->" +  r+ " time :" + tm);
				} catch (Exception e) {
					Log.e(logTag , "err  --->" +  e.toString());
				}
				break;
			case 2 :
				// -1000 marks a missing Result: with one present the message is a set
				// acknowledgment, without it a full parameter set.
				int result = JsonUtils.getInt(msg, "Result", -1000);
				if (result != -1000) {
					Log.e(logTag, "set ret:" + result);
					synchronized (listenerLock) {
						if (listener != null) {
							listener.onSetResult(result);
						}
					}
				}
				else {
					if (!JsonUtils.isValidJson(msg)) {
						Log.e(logTag , "is not a json");
						return;
					} else {

						Gson gson = new Gson();
						ZfyParameters info = gson.fromJson(msg, ZfyParameters.class);

						// A parameter set without DevId is rejected and the cache keeps its
						// previous value.
						if (info == null || info.getDevId() == null) {
							Log.e(logTag , "info is null");
							return;
						}

						// Cached before notifying so setParamsListener can hand it to listeners
						// installed later.
						params = info;
						synchronized (listenerLock) {
							if (listener != null) {
								Log.e(logTag, "notify params");
								listener.onParamsReceived(params);
							}
						}
					}
				}

				break;
			default:
				break;
			} 
		}catch (Exception e) {
			Log.e(logTag, "proc err:" + e.toString());
		}
	}

	private String buildMessage(String value, String result, int type) {
		JSONObject obj = new JSONObject();
		try {
			// Type is written as a string, so type 0 with value "1" gives
			// {"Type":"0","Value":"1"}; null value or result are left out.
			obj.put("Type", "" + type);

			if (value != null) {
				obj.put("Value", value);
			}
			if (result != null) {
				obj.put("Result", result);
			}
		} catch (JSONException e) {
			Log.e(logTag, "json err:" + e.toString());
			return null;
		}
		return obj.toString();
	}

	private void startHandlerThread() {
		handlerThread = new HandlerThread("Y-UDP");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					sendCommand("1", null, 0);
					break;
				case 1:
					boolean ok = sendCommand(null, null, 1);

					if (ok) {
						// Repeats only while sends succeed; once stop clears running, sendCommand
						// returns false and the cycle ends.
						sendEmptyMessageDelayed(1, 15*1000); //每15秒重发
					}

					break;
				case 256:
					// Goodbye with Value "0", sent while running is still true.
					sendCommand("0", null, 0);
					removeCallbacksAndMessages(null);
					Log.e(logTag, "uninit() end");
					handlerThread.quit();
					// Nulled so a later stop skips the wait until start builds a new handler
					// thread.
					handlerThread = null;
					
					synchronized (stopLock) {
						stopLock.notifyAll();
					}
					break;
				case 1001:
					// Parses the JSON string in msg.obj into the cached parameters and passes them
					// to the listener; this path does not require DevId.
					String param = (String) msg.obj;	
					if (!JsonUtils.isValidJson(param)) {
						Log.e(logTag , "is not a json");
						return;
					} else {

						Gson gson = new Gson();
						params = gson.fromJson(param, ZfyParameters.class);


						if (params == null) {
							Log.e(logTag , "info is null");
							return;
						}

						if (params != null && listener != null) {
							listener.onParamsReceived(params);
						}

						Log.e(logTag , "info:"+params.getNetTransBit() + ":" +params.getNetTransRes() + ":"+params.getFtpHttpPort() );
						String str = gson.toJson(params, ZfyParameters.class);
						Log.e(logTag , "togson:"+str );
					}
					break;
				}
			};
		};
		//开始查询
		handler.sendEmptyMessage(0);
	}
}
