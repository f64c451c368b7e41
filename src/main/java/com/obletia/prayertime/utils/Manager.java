/*
 * Picks the next prayer time, as seconds from TimeHelper.getSec, from a list of time strings.
 */
package com.obletia.prayertime.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class Manager {
public static int computeNearestPrayerTime(Context context,int hour,int min,ArrayList<String> prayerTimes) {
	      int[] prayerTimeInSeconds = new int[6];
	       // This throws on an empty list before any work; the loop below needs at least six
	       // entries and ignores any after the sixth.
	       prayerTimes.get(0);
	        for(int i=0;i<prayerTimeInSeconds.length;i++)
	        {
				prayerTimeInSeconds[i] = TimeHelper.getSec(TimeHelper.getHour(prayerTimes.get(i)), TimeHelper.getMinute(prayerTimes.get(i)));
	        }
	        Arrays.sort(prayerTimeInSeconds);

	        int nearestPrayer = prayerTimeInSeconds[0];

	        // E.g. 13:05 gives 13*3600 + 5*60 = 47100; minutes count but seconds do not.
	        int currentTime = hour * 3600 + (min) * 60;

	        // First prayer at or after now; otherwise wrap to the earliest one
	        for (int prayertime : prayerTimeInSeconds) {

	            if (prayertime >= currentTime) {

	                return prayertime;
	            }
	        }

	        return nearestPrayer;
	    }

}
