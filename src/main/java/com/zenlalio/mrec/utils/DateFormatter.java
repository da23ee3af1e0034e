/*
 * Static date helpers. They format and parse with a SimpleDateFormat pattern, falling back to
 * fileNameFormat when the pattern is null or empty. They also compute yesterday's time range and
 * format a date relative to today and yesterday using that range. The pattern fields are public,
 * mutable and read at call time, so changing one affects every later caller. Each call builds its
 * own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.zenlalio.mrec.utils;

import com.hyphenate.util.DateUtils;
import com.hyphenate.util.TimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	public static String defaultFileFormat = "";
	public static String defaultSpareFormat = "";
	public static String slashDateTimeFormat = "yyyy/MM/dd HH:mm:ss";
	public static String dashDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static String defaultParseFormat = "";
	public static String fileNameFormat = "yyyy-MM-dd-HH-mm-ss";
	public static String yearFormat = "yyyy";
	public static String dateFormat = "yyyy-MM-dd";
	public static String minuteFormat = "yyyy-MM-dd HH:mm";
	public static String unusedFormatJ = "";
	public static String unusedFormatK = "";
	public static String unusedFormatL = "";
	public static String chineseDateTimeFormat = "yyyy年MM月dd日 HH:mm";
	public static String slashMinuteFormat = "yyyy/MM/dd HH:mm";
	public static String chineseFullFormat = "yyyy年MM月dd日  HH时mm分ss秒";
	public static String millisDateTimeFormat = "yyyy-MM-dd HH:mm:ss.S";
	public static String unusedFormatQ = "";
	public static String fileNameMillisFormat = "yyyy-MM-dd-HH-mm-ss-S";
	public static String unusedFormatS = "";
	public static String unusedFormatT = "";
	public static String unusedFormatU = "";
	public static String unusedFormatV = "";
	/**
	 * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	public static long timeoutMillis = 3 * 60 * 1000;
	public static String unusedFormatX = "";
	
	/*
	 * 根据格式格式化日期
	 */
	public static String formatDate(Date d, String format) {
		
		// A null or empty pattern becomes fileNameFormat, which separates every field with
		// hyphens.
		if(format == null || format.length() == 0) {
			format = fileNameFormat;
		}
		
		try {
			// An invalid pattern makes this constructor throw. The catch below prints the error
			// and returns null, so callers must check for null.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(d);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 根据格式解析日期
	 */
	public static Date parseDate(String str, String format) {
		Date date = null;
		
		// Null or empty input returns null without attempting a parse.
		if(str == null || str.length() == 0) {
			return null;
		}
		
		if(format == null ||  format.length() == 0) {
			format = fileNameFormat;
		}
		
		try {
			// Always parses with the Chinese locale, whatever the device locale. A ParseException
			// is printed and null is returned.
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Builds yesterday's bounds in the default time zone from two separate Calendar instances.
	 * Each one steps back a day with add, which rolls over month and year boundaries. The start is
	 * set to 00:00:00.000 and the end to 23:59:59.999.
	 */
	public static TimeInfo yesterdayRange()
	{
		Calendar   calStart   =   Calendar.getInstance();
		calStart.add(Calendar.DATE, -1);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);   
		long startTime   =   calStart.getTime().getTime();
		
		Calendar   calEnd   =   Calendar.getInstance();
		calEnd.add(Calendar.DATE, -1);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);  
		long endTime = calEnd.getTime().getTime();
		
		TimeInfo info = new TimeInfo();
		info.setStartTime(startTime);
		info.setEndTime(endTime);
		
		return info;
		
	}


	/**
	 * The comparisons are strict on both sides, so an instant exactly at either bound counts as
	 * outside the range; the same holds in isYesterday.
	 */
	private static boolean isToday(long when) {
		TimeInfo timeInfo = DateUtils.getTodayStartAndEndTime();
		return when > timeInfo.getStartTime() && when < timeInfo.getEndTime();
	}

	private static boolean isYesterday(long when) {
		TimeInfo timeInfo = yesterdayRange();
		return when > timeInfo.getStartTime() && when < timeInfo.getEndTime();
	}


	public static String formatRelativeTime(Date input) {
		String locale = Locale.getDefault().getLanguage();
		boolean useChineseLocale = locale.startsWith("");

		String pattern = null;

		long when = input.getTime();

		// The checks run in order: today, then yesterday, then any other time.
		if (isToday(when)) {
			if (useChineseLocale) {
				pattern = "";
			}
			else {
				pattern = "";
			}
			return new SimpleDateFormat(pattern, useChineseLocale ? Locale.CHINESE : Locale.ENGLISH).format(input);
		}

		if (isYesterday(when)) {
			if (useChineseLocale) {
				pattern = "";
				return new SimpleDateFormat(pattern, Locale.CHINESE).format(input);
			}
			else {
				return "Yesterday " + new SimpleDateFormat("", Locale.ENGLISH).format(input);
			}
		}


		if (useChineseLocale) {
			pattern = "";
		}
		else {
			// Outside today and yesterday, the English branch shows the abbreviated month, the day
			// and the 24-hour time.
			pattern = "MMM dd HH:mm";
		}
		return new SimpleDateFormat(pattern, useChineseLocale ? Locale.CHINESE : Locale.ENGLISH).format(input);

	}
}
