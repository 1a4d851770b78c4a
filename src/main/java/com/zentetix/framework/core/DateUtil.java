/*
 * Static date helpers: one advances a timestamp by a minute, and the other builds labels for the
 * seven days starting today.
 */
package com.zentetix.framework.core;

import android.content.Context;

import com.zentetix.framework.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtil {

	/**
	 * Increases the timestamp of one minute
	 * @param timestamp the initial timestamp to be increased
	 * @return the updated timestamp
	 */
	public static long increaseTimestamp(long timestamp) {
		
		// The input is in seconds but the result of getTime is in milliseconds: 60 becomes 60000
		// ms, and one more minute gives 120000.
		Date d = new Date(timestamp*1000);
		d.setMinutes(d.getMinutes()+1);
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(d);
		long ret = d.getTime();
		return ret;
	}
	
    @SuppressWarnings("deprecation")
	public static ArrayList<String> getDayList(Context ctx){
        
    	Calendar calendar = new GregorianCalendar();
     
        // The array is indexed by Calendar.DAY_OF_WEEK, from 1 for Sunday to 7, so index 0 is
        // unused.
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        int startDay = calendar.get(Calendar.DAY_OF_WEEK);
 
        ArrayList<String> tmpDays = new ArrayList<String>();
		for(int i = 1;i <= 7;i++)
        {
			if(i == 1) {
				tmpDays.add(ctx.getString(R.string.today));
			} else if (i == 2){
				tmpDays.add(ctx.getString(R.string.tomorrow));
			} else {
				// From i 3 on, the entry is the day i-1 ahead, wrapping past Saturday. With
				// startDay 2 (Monday), i 3 gives index 4 (Wednesday), and i 7 gives 2+7-8, index 1
				// (Sunday).
				if((startDay + i) <= 8)
					tmpDays.add(weekdays[startDay + i - 1]);
			    else
			    	tmpDays.add(weekdays[startDay + i - 8]);
			}
        }
 
        return tmpDays;
    }
}
