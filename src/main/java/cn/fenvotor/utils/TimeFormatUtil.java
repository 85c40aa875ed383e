/*
 * Formats times as text: a clock reading from milliseconds, a Chinese relative age such as minutes
 * or days ago, the current or a given date by pattern, and minutes since midnight.
 */
package cn.fenvotor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil {

	/**
	 * Takes milliseconds. Negatives count as zero and hours wrap at 24, so 90061000 ms (25 h 1 m 1
	 * s) gives 01:01:01.
	 */
	public static String convertSecondsToHMmSs(long mills) {
		
		String str = "00:00";
		
		if(mills < 0){
			mills = 0;
		}
		
		long seconds = mills/1000;
		
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / 3600) % 24;
		
		// The hour field appears only when it is non-zero, so 65000 ms gives 01:05.
		if (h == 0) {
			str = String.format("%02d:%02d" , m, s);
		}else{
			str = String.format("%02d:%02d:%02d", h, m, s);
		}
		
		return str; 
	}
	
	static long ONE_MINUTE = 60 * 1000l;
	static long ONE_HOUR   = 60 * ONE_MINUTE;
	static long ONE_DAY    = 24 * ONE_HOUR;
	/**
	 * A month is fixed at 30 days and a year at 12 such months, which is 360 days.
	 */
	static long ONE_MONTH  = 30 * ONE_DAY;
	static long ONE_YEAR   = 12 * ONE_MONTH;
	public static String displayTimerecently(long timeForDisplay) {
		String time = "";
		// A non-positive timestamp yields an empty string. A future one gives a negative delta and
		// falls into the just-now branch.
		if(timeForDisplay <= 0){return time;}
		
		long now=System.currentTimeMillis();
		long timeDelta = now - timeForDisplay;
		if(timeDelta < ONE_MINUTE)
		{
			time = "刚刚";
		}
		else if(timeDelta >= ONE_MINUTE && timeDelta < ONE_HOUR)
		{
			long minutes = timeDelta/ONE_MINUTE;
			time=String.format("%d分钟前", minutes);
		}
		else if(timeDelta >= ONE_HOUR && timeDelta < ONE_DAY)
		{
			long hours = (timeDelta/ONE_HOUR);
			time=String.format("%d小时前", hours);
		}
		else if(timeDelta >= ONE_DAY && timeDelta < ONE_MONTH)
		{
			long days = (timeDelta/ONE_DAY);
			time=String.format("%d天前", days);
		}
		else if(timeDelta >= ONE_MONTH && timeDelta < ONE_YEAR)
		{
			long months = (timeDelta/ONE_MONTH);
			time=String.format("%d月前", months);
		}
		else
		{
			long years = (timeDelta/ONE_YEAR);
			time=String.format("%d年前", years);
		}
		
		return time;
	}
	
	
	public static String getTimeString(String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(new Date(System.currentTimeMillis()));
	}

	public static String getTimeString(Date d, String format) {
		String time = "";
		if (d == null) {
			time = "";
		} else {
			SimpleDateFormat sf = new SimpleDateFormat(format);
			time = sf.format(d);
		}
		return time;
	}

	/**
	 * 获取现在时间多少处分钟
	 * 
	 * @return
	 */
	public static int getNowMinutes() {
		Calendar ca = Calendar.getInstance();
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);
		// Minutes since local midnight, e.g. 14:30 gives 870.
		minute = hour * 60 + minute;
		return minute;

	}

}
