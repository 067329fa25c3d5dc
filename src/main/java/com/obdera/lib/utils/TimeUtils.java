/*
 * Converts between a count of seconds and a colon-separated clock string in both directions.
 * formatSeconds drops the hour field when it is zero, and parseSeconds accepts two or three
 * fields.
 */
package com.obdera.lib.utils;

/**
 * 时间格式化<br>
 */
public class TimeUtils {

	public static String formatSeconds(int seconds) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		StringBuffer time = new StringBuffer();

		StringBuffer hourStr = new StringBuffer();
		StringBuffer minuteStr = new StringBuffer();
		StringBuffer secondStr = new StringBuffer();

		// Example: 3725 gives minute 62 and second 5. The next step turns that into hour 1 and
		// minute 2, so the result is "01:02:05".
		if (seconds >= 60) {
			minute = seconds / 60;
			second = seconds % 60;
		} else {
			minute = 0;
			second = seconds;
		}

		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		} else {
			hour = 0;
		}

		if (hour < 10) {
			hourStr.append("0").append(String.valueOf(hour));
		} else {
			hourStr.append(String.valueOf(hour));
		}

		if (minute < 10) {
			minuteStr.append("0").append(String.valueOf(minute));
		} else {
			minuteStr.append(String.valueOf(minute));
		}
		if (second < 10) {
			secondStr.append("0").append(String.valueOf(second));
		} else {
			secondStr.append(String.valueOf(second));
		}
		// Hour is zero only below 3600 seconds, so 125 gives "02:05". Hours of 100 or more print
		// all their digits.
		if (("00").equals(hourStr.toString())) {
			time.append(minuteStr).append(":").append(secondStr);
		} else {
			time.append(hourStr).append(":").append(minuteStr).append(":")
					.append(secondStr);
		}
		return time.toString();
	}
	
	public static int parseSeconds(String str_time) {
    	int hour = 0;
    	int minu = 0;
    	int sec = 0;
    	String[] str = str_time.split(":");
    	int size = str.length;
    	// Any field count other than 2 reads three fields. A single field makes str[1] out of
    	// range, and a non-numeric field throws NumberFormatException.
    	if(size ==2){
    	   minu = Integer.parseInt(str[0]);
    	   sec  = Integer.parseInt(str[1]);
    	}else{
    		 hour = Integer.parseInt(str[0]);
    		 minu = Integer.parseInt(str[1]);
    		 sec  = Integer.parseInt(str[2]);
    	}
    	
    	// Example: "01:02:05" gives 3600 + 120 + 5 = 3725.
    	return hour*60*60+minu*60+sec;
    }
}
