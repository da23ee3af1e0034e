/*
 * Holds a single shared message client with a Handler and per-message state. getInstance creates
 * it lazily under double-checked locking. release turns the client inactive, clears and signals
 * its handler, and drops the shared reference so the next getInstance builds a fresh client.
 * MessageInfo carries the fields of one message and renders them as text for logging.
 */
package com.zenlalio.mrec.ysip;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageClient {
	private static volatile MessageClient instance;
	private final String tag = "YL-MSG-CLIENT";
	static private int sequence;

	private Handler handler;
	private boolean released = false;
	private boolean connected = false;
	private boolean ready = true;

	private List<Object> pendingMessages = new ArrayList<Object>();
	private LinkedBlockingQueue<Object> messageQueue = new LinkedBlockingQueue<Object>(); 
	private byte[] buffer = new byte[0]; 
	private MessageInfo currentMessage = new MessageInfo(); 

	private String name = "";  
	private byte[] data = new byte[0];  
	private String remoteId = ""; 
	private boolean enabled = true; 
	private boolean active = false; 
	private int retryCount = 0;

    private MessageClient()
	{
	}

	public static MessageClient getInstance()
	{
		if(instance == null)
		{
			synchronized(MessageClient.class)
			{
				if(instance == null)
				{
					instance = new MessageClient();
				}
			}
		}

		return instance;
	}

    /**
     * 释放资源
     */
	public synchronized void release()
	{
		Log.d(tag, "uninit");
		// Makes release idempotent: a second call only logs.
		if (released) return;

		//置标志位
		active = false;
		released = true;

		if (handler != null) {
			// A null token removes every pending callback and message. The empty message 768 is
			// sent afterwards so that the clearing does not discard it.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(768);
		}

		// Later getInstance calls build a new client. Code still holding the old reference keeps
		// the released object, with released true.
		instance = null;
	}

	public class MessageInfo
	{
		 short type;
	        short flags = 0;
	        String from; 
	        String title;
	        
	        String caseId; 
	        String time;
	        String text; 
	        int count = 0;
	        
	        String name;
	        int total = 0;
	        int length = 0;

	        public String toString()
	        {


	            // StringBuffer writes null fields as "null", so the output has the same field
	            // order whether or not fields are set.
	            StringBuffer sbf = new StringBuffer();
	            sbf.append("msginfo:\nfrom->").append(this.from).append("   time->").append(this.time).append("  title->").append(this.title).append("    policeCaseID->").append(this.caseId)
	                   .append("  type->").append(this.type)
	                   .append("  name->").append(this.name)
	                   .append("  total->").append(this.total)
	                   .append(" len-->").append(this.length)
	                   .append("  mTxt->").append(this.text == null ? "null" : this.text);

	            return sbf.toString();
	        }
	}
}
