/*
 * Computes today's prayer times for the saved location and shows them in a list. Each onResume
 * runs setData, which reads the coordinates and calculation settings from the default shared
 * preferences and asks PrayTime for the times. setData fills two static lists: prayerlist with
 * every time, and prayerlist_adapter without the entry at index 4. prayerlist_adapter backs the
 * shared static adapter. computeNearestPrayerTime reads the static prayerlist, so it relies on
 * setData having run first.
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

import com.obletia.prayertime.adapter.PrayerListAdapter;
import com.obletia.prayertime.object.Prayer;
import com.obletia.prayertime.utils.PrayTime;
import com.obletia.prayertime.utils.TimeHelper;
import com.obletia.prayertime.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

public class LayoutOne extends Fragment {

    public static PrayerListAdapter adapter;
    ListView prayer_list;

    public static ArrayList<String> prayerTimes;
    public static ArrayList<Prayer> prayerlist = new ArrayList<Prayer>();
    public static ArrayList<Prayer> prayerlist_adapter = new ArrayList<Prayer>();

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

    /**
     * The context is not used; the fragment takes all its data from preferences when it resumes.
     */
    public static Fragment newInstance(Context context) {
        LayoutOne f = new LayoutOne();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_one, null);

        prayer_list = (ListView) root.findViewById(R.id.prayer_list);
        Utils.setListViewHeightBasedOnChildren(prayer_list);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return root;
    }

    /**
     * Converts each time through TimeHelper, sorts the values and returns the first one at or
     * after the current time of day. If none qualifies, the smallest value is returned, so after
     * the last prayer it points to the earliest of the day. The array is sized by the static
     * prayerlist, so prayerTimes must hold at least that many entries.
     */
    public static int computeNearestPrayerTime(Context context , int hour, int min, ArrayList<String> prayerTimes) {

        int[] prayerTimeInSeconds = new int[prayerlist.size()];
        prayerTimes.get(0);

        for (int i = 0; i < prayerTimeInSeconds.length; i++) {
            prayerTimeInSeconds[i] = TimeHelper.getSec(TimeHelper.getHour(prayerTimes.get(i)), TimeHelper.getMinute(prayerTimes.get(i)));
        }
        Arrays.sort(prayerTimeInSeconds);
        int nearest = prayerTimeInSeconds[0];

        // Seconds since midnight; for example, 21:10 gives 3600*21 + 10*60 = 76200.
        int currentTime = (3600 * hour) + (min * 60);
        for(int candidate : prayerTimeInSeconds) {
            if(candidate >= currentTime) {
                nearest = candidate;
                break;
            }
        }
        return nearest;
    }


    @Override
    public void onResume() {
        // Recomputing before the rest of resume means changed settings are shown whenever the
        // fragment comes back.
        setData();
        super.onResume();
    }

    private void setData(){

        // Both lists are static and reused, so they are emptied first; otherwise each resume would
        // append another copy of the day.
        prayerlist.clear();
        prayerlist_adapter.clear();

        // A location that was never saved reads as latitude 0, longitude 0.
        latitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LATITUDE, 0);
        longitude_shared = PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat(LONGITUDE, 0);

        DateTime dtISO = new DateTime();
        IslamicChronology ic = IslamicChronology.getInstance();
        dtISO.withChronology(ic);

        // These preferences must hold numeric strings; the default text cannot be parsed and would
        // raise a NumberFormatException.
        method = Integer.parseInt(sharedPreferences.getString("method","no selection"));
        madhheb = Integer.parseInt(sharedPreferences.getString("madhheb","no selection"));
        angle = Integer.parseInt(sharedPreferences.getString("angle","no selection"));

        prayers = new PrayTime();
        prayers.ComputeMethod(prayers.Time24,method,madhheb,angle);

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        double latitude = latitude_shared;
        double longitude = longitude_shared;
        // Converts the current zone offset from milliseconds to hours; for example, 19800000 ms
        // becomes 5.5.
        double timezone = Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis())
                / (1000 * 60 * 60.0);

        prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
        prayerNames = prayers.getTimeNames();
        prayerNamesAR = prayers.getTimeNamesAR();

        for (int i = 0; i < prayerTimes.size(); i++) {
            prayer = new Prayer();
            prayer.setName(prayerNames.get(i));
            prayer.setNameAR(prayerNamesAR.get(i));
            prayer.setTime(prayerTimes.get(i));

            prayerlist.add(prayer);

            /* the time at index 4 is left out of the displayed list */
            if(i!=4){

                prayer = new Prayer();
                prayer.setName(prayerNames.get(i));
                prayer.setNameAR(prayerNamesAR.get(i));
                prayer.setTime(prayerTimes.get(i));
                // The key uses the position in the shown list, as PrayerListAdapter stores it.
                prayer.setState(sharedPreferences.getInt("alert_"+prayerlist_adapter.size()+"mode", 0));

                prayerlist_adapter.add(prayer);
            }
        }

        // The adapter is rebuilt on every call and kept in the static field, where other classes
        // can reach it.
        adapter = new PrayerListAdapter(getActivity(), R.layout.prayer_list_item, prayerlist_adapter);
        prayer_list.setAdapter(adapter);

    }
}
