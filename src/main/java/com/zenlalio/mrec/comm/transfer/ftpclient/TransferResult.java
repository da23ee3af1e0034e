/*
 * Holds the outcome of one FTP transfer: whether it succeeded, its formatted duration and its
 * formatted size, readable only through toString.
 */
package com.zenlalio.mrec.comm.transfer.ftpclient;

//传输结果类
public class TransferResult{
	private boolean success;
    private String time;
    /**
     * In both FTP callers this holds the size from FormatUtils.formatSize, not a server reply.
     */
    private String response;
	/**
	 * 返回结果
	 */
	public TransferResult() {}
    public TransferResult(boolean success, String time, String response) {
        this.success = success;
		this.time = time;
		this.response = response;
    }
	
	@Override
	public String toString() {
		return "[Response:" + this.response + "\nSuccess:" + this.success + "\ntime:" + this.time + "]";
	}
}
