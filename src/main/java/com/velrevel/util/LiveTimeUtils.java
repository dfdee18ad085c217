/*
 * Builds lists of calendar days around now and turns timestamp strings into relative-time labels
 * or progress percentages. Every method measures against ApplicationUtil.getCurrentTimeMills
 * rather than the device clock. getShowTime parses and getCurrentDate produces the same
 * "yyyy-MM-dd HH:mm:ss" pattern, so output of one is valid input to the other.
 */
package com.velrevel.util;

import com.velrevel.util.log.SKLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LiveTimeUtils {

	/**
	 * Returns prevDate past days, then today, then nextDate future days in ascending order
	 * (prevDate + nextDate + 1 entries), each keeping the current time of day.
	 */
	public static List<Calendar> getTime(int prevDate, int nextDate) {
		long currentTime = ApplicationUtil.getCurrentTimeMills();
		ArrayList<Calendar> titles = new ArrayList<Calendar>();

		int i;
		for (i = prevDate; i > 0; i--) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentTime);
			int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
			// Calendar is lenient by default, so an out-of-range day rolls into the adjacent
			// month: on the 2nd with prevDate 3, the day becomes -1, which is the 30th of a 31-day
			// previous month.
			c.set(Calendar.DAY_OF_MONTH, mCurrentDay - i);
			titles.add(c);
		}
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentTime);
			int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
			c.set(Calendar.DAY_OF_MONTH, mCurrentDay);
			titles.add(c);
		}
		for (i = 0; i < nextDate; i++) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentTime);
			int mCurrentDay = c.get(Calendar.DAY_OF_MONTH);
			c.set(Calendar.DAY_OF_MONTH, i + 1 + mCurrentDay);
			titles.add(c);
		}
		return titles;
	}

	/**
	 * 传入字符串,转换成时间格式
	 * 
	 * @param time
	 * @return 同现在的时间少了多少秒，时间转换好的格式
	 */
	public static String getShowTime(String time) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin;
		long between = 0;
		String s = "";
		try {
			begin = dfs.parse(time);
			between = (ApplicationUtil.getCurrentTimeMills() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

			// A timestamp later than the reference time is logged and still shown as just now.
			if (between < 0) {
				SKLog.e("我们拿去后台的当前时间" + between + "小于我们计算的时间"
						+ begin.getTime());
				return s = "刚刚";
			}
			if (between >= 0 && between < 60) {
				return s = "刚刚";
			}
			if (between < 3600) {
				between = between / 60;
				return s = between + "分钟前";
			}
			// Seconds are bucketed by integer division, e.g. 7300 seconds is under 86400 and
			// becomes 7300 / 3600 = 2 hours.
			if (between < 86400) {
				between = between / 3600;
				return s = between + "小时前";
			}
			if (between < 86400 * 3) {
				between = between / 86400;
				return s = between + "天前";
			}
			// Past three days the label is the first ten characters of the input, its yyyy-MM-dd
			// part.
			if (between >= 86400 * 3) {
				return s = time.substring(0, 10);
			}

		} catch (Exception e) {
		}
		// Reached only when parsing throws, because the empty catch swallows it, so unparseable
		// input yields "".
		return s;
	}

	/**
	 * Example: start 10:00, end 12:00, now 11:00 gives 100 * 3600000 / 7200000 = 50. Past the end
	 * the result exceeds 100, and with no start time it is 0.
	 */
	public static int getPercent(String utcStartTime, String utcEndTime) {
		long currentTimeMills = ApplicationUtil.getCurrentTimeMills();
		long dCurrentTime = 0; // 当前时间距离爬到正确时间差距
		long dEndTime = 1; // 结束时间距离爬到正确时间间距
		if (!SKTextUtil.isNull(utcStartTime)) {
			long startTimeMills = SKDateUtil.dealTimeToMillis(utcStartTime);
			dCurrentTime = currentTimeMills - startTimeMills;
			if (!SKTextUtil.isNull(utcEndTime)) {
				long endTimeMills = SKDateUtil.dealTimeToMillis(utcEndTime);
				dEndTime = endTimeMills - startTimeMills;
			}
			if (dCurrentTime < 0) {
				dCurrentTime = 0;
			}
			// Keeps the divisor positive so a reversed or equal start and end cannot divide by
			// zero.
			if (dEndTime <= 0) {
				dEndTime = 1;
			}
		}
		return (int) (100 * dCurrentTime / dEndTime);
	}

	/**
	 * 获得当前格式的时间
	 * 
	 * @return 转换好的时间格式
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(ApplicationUtil.getCurrentTimeMills());
		return formatter.format(curDate);
	}
}
