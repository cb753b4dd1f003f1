/*
 * Date helpers built on SimpleDateFormat; each call makes a new formatter, so no formatter is
 * shared between threads.
 */
package com.zenbetia.report.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportUtil {
	/** 根据日期获取字符串 */
	public static String formatDateTime(Date date) {
		// The default pattern gives year/month/day and 24-hour time to the second.
		return formatDateTime(date, "yyyy/MM/dd HH:mm:ss");
	}
	
	/** 根据日期获取字符串 */
	public static String formatDateTime(Date date, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(date);
	}
	
	/**
	 * 格式化时间字符串
	 * @param dateStr
	 * @param format
	 * @return
	 */
	public static Date formatDateTime(String dateStr, String format){
		SimpleDateFormat sf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On a parse failure the stack trace is printed and null is returned.
			date = sf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String formatDateString(String dateStr, String format){
		SimpleDateFormat sf = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		// Parsing then formatting with the same pattern normalizes the text; because parsing is
		// lenient by default, an out-of-range month rolls into the next year. A failed parse
		// returns "" instead.
		return sf.format(date);
	}
	
	
}
