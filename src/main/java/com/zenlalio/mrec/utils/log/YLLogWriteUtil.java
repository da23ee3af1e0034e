/*
 * Appends one timestamped line per device operation to a log file chosen by the current day.
 * getInstance lazily creates the single instance. writeLog maps an OperType to a fixed English
 * phrase, adds the time and the day's file name, and hands the line to StorageUtils. Because
 * writeLog is synchronized, the two shared SimpleDateFormat objects, which are not thread-safe,
 * are never used by two threads at once.
 */
package com.zenlalio.mrec.utils.log;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.utils.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YLLogWriteUtil {

	public enum OperType {
		T_POWER_ON, T_POWER_OFF, T_TACK_PICTURE, T_TACK_PICTURE_S, T_RECORD_VIDEO_START, T_RECORD_VIDEO_STOP, T_RECORD_AUDIO_START, T_RECORD_AUDIO_STOP, T_EMERGENCY_CALL, T_CALL_START, T_CALL_END, T_DELETE_FILE, T_DELETE_FILE_BY_USER, T_DELETE_FILE_AUTO, T_DELETE_FILE_BY_OTHERS;
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile YLLogWriteUtil instance;

	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;

	private YLLogWriteUtil() {
		// Quoted text is a literal in SimpleDateFormat, so the file name is "yl_" followed by
		// year, month and day digits, and each day gets its own file.
		dateFormat = new SimpleDateFormat("'yl_'yyyyMMdd"); // 定义输出日期时间的格式
		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 定义输出日期时间的格式
	}

	public static YLLogWriteUtil getInstance() {
		if (instance == null) {
			synchronized (YLLogWriteUtil.class) {
				if (instance == null) {
					instance = new YLLogWriteUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the four delete types append mess to the phrase; every other type ignores it.
	 */
	public synchronized void writeLog(OperType type, String mess) {
		String eventDescription = "unknown";
		Date today = new Date();
		// Both strings come from the same Date, so the line's time always falls on the day its
		// file is named after.
		String fileName = dateFormat.format(today);
		String logLine = timeFormat.format(today) + " ";
		switch (type) {
		case T_POWER_ON:
			eventDescription = "Start up";
			break;
		case T_POWER_OFF:
			eventDescription = "Shut down";
			break;
		case T_TACK_PICTURE:
			eventDescription = "Snapshot";
			break;
		case T_TACK_PICTURE_S:
			eventDescription = "Continuous capture";
			break;
		case T_RECORD_VIDEO_START:
			eventDescription = "Video record start";
			break;
		case T_RECORD_VIDEO_STOP:
			eventDescription = "Video record stop";
			break;
		case T_RECORD_AUDIO_START:
			eventDescription = "Audio record start";
			break;
		case T_RECORD_AUDIO_STOP:
			eventDescription = "Audio record stop";
			break;
		case T_EMERGENCY_CALL:
			eventDescription = "SOS";
			break;
		case T_CALL_START:
			eventDescription = "Call start";
			break;
		case T_CALL_END:
			eventDescription = "Call end";
			break;
		case T_DELETE_FILE:
			eventDescription = "File Delete Normal " + mess;
			break;
		case T_DELETE_FILE_BY_USER:
			eventDescription = "File Delete By User " + mess;
			break;
		case T_DELETE_FILE_AUTO:
			eventDescription = "File Delete Auto " + mess;
			break;
		case T_DELETE_FILE_BY_OTHERS:
			eventDescription = "File Delete Warning " + mess;
			break;
		default:
			break;
		}
		logLine += eventDescription;

		// The log directory string is joined directly to the name, with no separator added here.
		String fullPath = Constants.getLogDir() + fileName + ".log";
		StorageUtils.writeLine(fullPath, logLine, true);
	}
}
