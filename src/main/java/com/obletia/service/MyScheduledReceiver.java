/*
 * Schedules one daily alarm for the next prayer and turns it into a notification when it fires.
 * SetAlarmR first calls setdata, which computes today's times into prayerlist from the stored
 * coordinates and calculation settings. It then picks the next time after now, saves that prayer's
 * name and alert state under "prayerName" and "state", and registers a repeating broadcast to this
 * receiver with request code 1. onReceive later reads those two values back from default shared
 * preferences, so SetAlarmR must have run before the alarm fires. CancelAlarmR removes the alarm
 * by building the same intent and request code.
 */
package com.obletia.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obletia.prayertime.MainActivity;
import com.obletia.prayertime.MyApplication;
import com.obletia.prayertime.R;
import com.obletia.prayertime.object.Prayer;
import com.obletia.prayertime.utils.PrayTime;
import com.obletia.prayertime.utils.Singleton;
import com.obletia.prayertime.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class MyScheduledReceiver extends BroadcastReceiver {
    Boolean Light_flag;
    Boolean Noti_flag;
    Boolean Sound_flag;
    Boolean Vibrate_flag;
    int angle;
    /**
     * Current moment, set by setdata; SetAlarmR reads its hour and minute, so setdata must run
     * first.
     */
    Calendar cal;
    float latitude_shared;
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    float longitude_shared;
    int madhheb;
    int method;
    ArrayList<String> prayerNames;
    /**
     * Filled by setdata and read by SetAlarmR. It is never cleared, so a second SetAlarmR on the
     * same instance appends more entries; computeNearestPrayerTime reads only the first six.
     */
    ArrayList<Prayer> prayerlist = new ArrayList<>();
    ArrayList<String> prayerTimes;
    SharedPreferences pref;
    Prayer priere;
    SharedPreferences sharedPreferences;

    /**
     * Posts the alert chosen at scheduling time. The text is the stored prayerName plus " Prayer",
     * the stored state picks sound and vibration, and the light follows LightOnOff, which counts
     * as on when unset.
     */
    public void onReceive(Context context, Intent intent) {
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        this.Sound_flag = PrefFragment.ReadBoolean(context, "SoundOnOff", true);
        this.Vibrate_flag = PrefFragment.ReadBoolean(context, "VibrateOnOff", true);
        this.Light_flag = PrefFragment.ReadBoolean(context, "LightOnOff", true);
        this.priere = new Prayer();
        // The partial wake lock keeps the CPU up only until the notification is posted below.
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        // Tapping opens MainActivity once. The request code is the current time in milliseconds
        // cast to int, so each notification gets its own PendingIntent instead of reusing an
        // earlier one.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notif).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT)).setContentTitle("Prayer Time").setContentText(PreferenceManager.getDefaultSharedPreferences(context).getString("prayerName", "defaultStringIfNothingFound") + " Prayer");
        NotificationManager mNotificationManager;
        Notification note;
        // Only API 16 and above take the branch that sets high priority; older devices build with
        // default priority.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            note = buildForJellyBean(mBuilder);
        } else {
            note = mBuilder.build();
        }
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The LED shows solid green, blinking 500 ms on and 500 ms off.
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        if (this.Light_flag) {
            note.ledARGB = Color.GREEN;
            note.ledOnMS = 500;
            note.ledOffMS = 500;
            note.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        // State 0 is sound plus vibration. The pattern waits 1 s, vibrates 1 s, then pauses 1 s.
        // The sound is the raw resource id stored under "adhan", or makkah when none is saved.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 0) {
            note.vibrate = new long[]{1000, 1000, 1000};
            note.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + PreferenceManager.getDefaultSharedPreferences(context).getInt("adhan", R.raw.makkah));
        }
        // State 1 only logs, so the notification carries no sound or vibration of its own.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 1) {
            Log.i("silent", "silent mode");
        }
        // State 2 vibrates without sound. Any other state value gets neither.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 2) {
            note.vibrate = new long[]{1000, 1000, 1000};
        }
        // The id also comes from the clock, so a new alert never replaces an earlier one still on
        // screen.
        mNotificationManager.notify((int) System.currentTimeMillis(), note);
        wl.release();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildForJellyBean(NotificationCompat.Builder mBuilder) {
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return mBuilder.build();
    }

    /**
     * Writes the prayerName and state that onReceive reads. It rebuilds times through setdata,
     * takes the current hour and minute from cal, and sets one repeating daily alarm for the next
     * prayer.
     */
    public void SetAlarmR(Context context) {
        setdata();
        int hour = this.cal.get(Calendar.HOUR_OF_DAY);
        int min = this.cal.get(Calendar.MINUTE);
        int ValueInSeconds = computeNearestPrayerTime(context, hour, min, this.prayerlist);
        // Turns seconds of day back into clock parts. For example, 18600 gives 18600 / 3600 = 5
        // and (18600 % 3600) / 60 = 600 / 60 = 10, so the text becomes "05:10".
        int prayerHour = ValueInSeconds / 3600;
        int prayerMinute = (ValueInSeconds % 3600) / 60;
        String hourStr = Integer.toString(prayerHour);
        String minuteStr = Integer.toString(prayerMinute);
        if (hourStr.length() == 1) {
            hourStr = "0" + hourStr;
        }
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
        }
        String prayerTime = hourStr + ":" + minuteStr;
        // The match is by text, so a name is stored only when getTime() uses the same zero-padded
        // HH:mm form. If several entries share that time, the last one's name and state win.
        for (int i = 0; i < this.prayerlist.size(); i++) {
            if (this.prayerlist.get(i).getTime().equals(prayerTime)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prayerName", this.prayerlist.get(i).getName()).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("state", this.prayerlist.get(i).getState()).commit();
                // The name also goes into the in-memory singleton for code running in this
                // process.
                Singleton.getInstance().prayer_name = this.prayerlist.get(i).getName();
            }
        }
        Calendar firingCal = Calendar.getInstance();
        // The alarm fires at the whole minute. If that moment has passed today, as happens after
        // the last prayer wraps to the first, it moves to tomorrow.
        firingCal.set(Calendar.HOUR_OF_DAY, prayerHour);
        firingCal.set(Calendar.MINUTE, prayerMinute);
        firingCal.set(Calendar.SECOND, 0);
        Calendar currentCal = Calendar.getInstance();
        if (currentCal.after(firingCal)) {
            firingCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManagerR = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntentR = new Intent(context, MyScheduledReceiver.class);
        // The same intent and request code 1 identify the alarm, so cancel removes the earlier one
        // and CancelAlarmR can find it; FLAG_UPDATE_CURRENT keeps a single PendingIntent.
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 1, myIntentR, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerR.cancel(pendingIntentR);
        // Both branches repeat every day at the first firing time. Nothing in onReceive
        // reschedules, so the alarm stays on this prayer's time until SetAlarmR runs again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            alarmManagerR.setInexactRepeating(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentR);
        } else {
            alarmManagerR.setRepeating(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentR);
        }
    }

    public void CancelAlarmR(Context context) {
        Intent myIntentR = new Intent(context, MyScheduledReceiver.class);
        // Flags 0 still finds the alarm, since matching uses the intent and request code.
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 1, myIntentR, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntentR);
    }

    /**
     * Reads the first six prayers, so the list needs at least six entries. Returns the earliest
     * time, in seconds of day, that is after hour:min. Once all have passed, it returns the
     * earliest overall, e.g. 22:00 with a first prayer at 05:10 gives 18600.
     */
    public int computeNearestPrayerTime(Context context, int hour, int min, ArrayList<Prayer> prayers) {
        int[] results = new int[6];
        prayers.get(0);
        for (int i = 0; i < results.length; i++) {
            results[i] = TimeHelper.getSec(TimeHelper.getHour(prayers.get(i).getTime()), TimeHelper.getMinute(prayers.get(i).getTime()));
        }
        // Sorting makes the first value past now the nearest one, whatever order the list holds.
        Arrays.sort(results);
        int earliestPrayer = results[0];
        // Seconds are ignored. A prayer in the current minute has begun, so it counts as passed.
        int time = hour * 3600 + min * 60;
        for (int s : results) {
            if (s > time) {
                return s;
            }
        }
        return earliestPrayer;
    }

    /**
     * Reads latitude and longitude as floats, defaulting to 0. It reads method, madhheb and angle
     * as strings that must hold integers, since the "no selection" default makes parseInt throw
     * NumberFormatException. PrefFragment.getNotifSetting writes the first entry value for any
     * list left unset.
     */
    private void setdata() {
        this.latitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(this.LATITUDE, 0.0f);
        this.longitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(this.LONGITUDE, 0.0f);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        this.method = Integer.parseInt(this.sharedPreferences.getString("method", "no selection"));
        this.madhheb = Integer.parseInt(this.sharedPreferences.getString("madhheb", "no selection"));
        this.angle = Integer.parseInt(this.sharedPreferences.getString("angle", "no selection"));
        double latitude = this.latitude_shared;
        double longitude = this.longitude_shared;
        // Hours from UTC at this instant, daylight saving included: an offset of 19800000 ms gives
        // 5.5.
        double timeZone = Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000.0;
        PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(this.method);
        prayers.setAsrJuristic(this.madhheb);
        prayers.setAdjustHighLats(this.angle);
        // Six zeros are passed as the tuning offsets.
        prayers.tune(new int[6]);
        Date currentTime = new Date();
        this.cal = Calendar.getInstance();
        this.cal.setTime(currentTime);
        this.prayerTimes = prayers.getPrayerTimes(this.cal, latitude, longitude, timeZone);
        this.prayerNames = prayers.getTimeNames();
        for (int i = 0; i < this.prayerTimes.size(); i++) {
            // Index 4 is left out. The alert key is the position in the shown list, so Maghrib
            // (entry 5) reads "alert_4mode".
            if (i != 4) {
                this.priere = new Prayer();
                this.priere.setName(this.prayerNames.get(i));
                this.priere.setTime(this.prayerTimes.get(i));
                // The key counts from prayerlist's size before the add, so the first call starts
                // at alert_0mode. A later call on the same instance continues counting from the
                // entries already there.
                this.priere.setState(this.sharedPreferences.getInt("alert_" + this.prayerlist.size() + "mode", 0));
                this.prayerlist.add(this.priere);
            }
        }
    }
}
