/*
 * Shows tomorrow's prayer times for the saved location. As with today's list, setData runs on
 * every onResume and reads the coordinates and the method, madhheb and angle settings from the
 * default shared preferences. PrayTime then computes the times, here for a calendar moved forward
 * by one day. The static prayerlist is refilled without the entry at index 4 and handed to a new
 * PrayerListTomorrowAdapter.
 */
package com.obletia.prayertime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obletia.prayertime.adapter.PrayerListTomorrowAdapter;
import com.obletia.prayertime.object.Prayer;
import com.obletia.prayertime.utils.PrayTime;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

public class LayoutTwo extends Fragment {
	
	ListView prayer_list_tomorrow;
	
	PrayerListTomorrowAdapter adapter;
	
	public static ArrayList<String> prayerTimes;
	public static ArrayList<Prayer> prayerlist = new ArrayList<Prayer>();

	Prayer prayer;
	ArrayList<String> prayerNames;
	ArrayList<String> prayerNamesAR;

	PrayTime prayers;
	int method;
	int madhheb;
	int angle;
	
	SharedPreferences sharedPreferences;

	String LATITUDE = "latitude";
    String LONGITUDE = "longitude";

    float latitude_shared;
    float longitude_shared;

	public static Fragment newInstance(Context context) {
        LayoutTwo f = new LayoutTwo();        
        return f;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
 
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_two, null);
        
        prayer_list_tomorrow = (ListView) root.findViewById(R.id.prayer_list_tomorrow);
        
        return root;
    }
	
	
	private void setData(){
		
		// The list is static, so clearing it keeps repeated resumes from adding duplicates.
		prayerlist.clear();

		latitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LATITUDE, 0);
		longitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LONGITUDE, 0);
		
		DateTime dtPlusOne = (new DateTime()).plusDays(1);
		IslamicChronology ic = IslamicChronology.getInstance();
		dtPlusOne.withChronology(ic);

		// Preferences are fetched here rather than in onCreateView, so they are ready before the
		// parse below.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Each key must already hold a numeric string; the default text would make parseInt throw.
		method = Integer.parseInt(sharedPreferences.getString("method","no selection"));
		madhheb = Integer.parseInt(sharedPreferences.getString("madhheb","no selection"));
		angle = Integer.parseInt(sharedPreferences.getString("angle","no selection"));
	
		double latitude = latitude_shared;
        double longitude = longitude_shared;
        // This offset is for the same time tomorrow, so a daylight-saving change is followed.
        double timezone = Calendar.getInstance().getTimeZone().getOffset(dtPlusOne.getMillis())
                / (1000 * 60 * 60.0);
               
        prayers = new PrayTime();
        
        prayers.ComputeMethod(prayers.Time24,method,madhheb,angle);
	
	
        // Adding one day to the current instant keeps the time of day and rolls the month and year
        // as needed; for example, 31 December becomes 1 January.
        Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.setTime(cal.getTime());
		
	
		prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
		prayerNames = prayers.getTimeNames();
		prayerNamesAR = prayers.getTimeNamesAR();


		for(int i=0; i<prayerTimes.size(); i++){
			if(i!=4){
				prayer = new Prayer();
				prayer.setName(prayerNames.get(i));
				prayer.setNameAR(prayerNamesAR.get(i));
				prayer.setTime(prayerTimes.get(i));

                // Every row reads the same alert_mode key, defaulting to -1, unlike the
                // per-position keys used for today's list.
                prayer.setState(sharedPreferences.getInt("alert_mode", -1));
				
				prayerlist.add(prayer);
			}
		}
		
		adapter = new PrayerListTomorrowAdapter(getActivity(), R.layout.prayer_list_item_tomorrow, prayerlist);
		prayer_list_tomorrow.setAdapter(adapter);
	}

	
	
	@Override
	public void onResume() {
		// Called before the rest of resume, so the list is rebuilt with the current settings each
		// time.
		setData();
		super.onResume();
	}

}
