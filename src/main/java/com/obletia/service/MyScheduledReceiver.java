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

/**
 * Schedules one daily alarm at the next prayer time and, when it fires, posts the prayer
 * notification.
 */
public class MyScheduledReceiver extends BroadcastReceiver {
    Boolean Light_flag;
    Boolean Noti_flag;
    Boolean Sound_flag;
    Boolean Vibrate_flag;
    int angle;
    Calendar cal;
    float latitude_shared;
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    float longitude_shared;
    int madhheb;
    int method;
    ArrayList<String> prayerNames;
    ArrayList<Prayer> prayerlist = new ArrayList<>();
    ArrayList<String> prayerTimes;
    SharedPreferences pref;
    Prayer priere;
    SharedPreferences sharedPreferences;

    /**
     * Fires on the alarm set in SetAlarmR. The prayer name and "state" it shows were stored when
     * that alarm was scheduled.
     */
    public void onReceive(Context context, Intent intent) {
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
        this.Sound_flag = Boolean.valueOf(com.obletia.service.PrefFragment.ReadBoolean(context, "SoundOnOff", true));
        this.Vibrate_flag = Boolean.valueOf(com.obletia.service.PrefFragment.ReadBoolean(context, "VibrateOnOff", true));
        this.Light_flag = Boolean.valueOf(com.obletia.service.PrefFragment.ReadBoolean(context, "LightOnOff", true));
        this.priere = new Prayer();
        // Wake lock type 1 is a partial lock. It keeps the CPU up only until the notification is
        // posted below.
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "");
        wl.acquire();
        // Tapping opens MainActivity. The time-based request code gives each alert its own
        // PendingIntent.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notif).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, MainActivity.class), 1073741824)).setContentTitle("Prayer Time").setContentText(PreferenceManager.getDefaultSharedPreferences(context).getString("prayerName", "defaultStringIfNothingFound") + " Prayer");
        NotificationManager mNotificationManager;
        Notification note;
        if (Build.VERSION.SDK_INT > 15) {
            note = buildForJellyBean(mBuilder);
        } else {
            note = mBuilder.build();
        }
        mNotificationManager = (NotificationManager) context.getSystemService("notification");
        // Flag 16 is auto-cancel and flag 1 shows the LED, here in solid green blinking 500 ms on
        // and 500 ms off.
        note.flags |= 16;
        if (this.Light_flag.booleanValue()) {
            note.ledARGB = -16711936;
            note.ledOnMS = 500;
            note.ledOffMS = 500;
            note.flags |= 1;
        }
        // "state" 0 means vibrate and play the stored adhan, 1 means silent and 2 means vibrate
        // only. Any other value leaves the notification without sound or vibration.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 0) {
            note.vibrate = new long[]{1000, 1000, 1000};
            // "adhan" holds a raw resource id and falls back to the Makkah recording.
            note.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + PreferenceManager.getDefaultSharedPreferences(context).getInt("adhan", R.raw.makkah));
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 1) {
            Log.i("silent", "silent mode");
        }
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("state", 0) == 2) {
            note.vibrate = new long[]{1000, 1000, 1000};
        }
        // The id comes from the clock, so alerts stack rather than replace each other.
        mNotificationManager.notify((int) System.currentTimeMillis(), note);
        wl.release();
    }

    @TargetApi(16)
    private Notification buildForJellyBean(NotificationCompat.Builder mBuilder) {
        mBuilder.setPriority(1);
        return mBuilder.build();
    }

    /**
     * Reschedules the single alarm for the next prayer and stores that prayer's name and alert
     * state for onReceive.
     */
    public void SetAlarmR(Context context) {
        setdata();
        // Calendar fields 11, 12 and 13 are hour of day, minute and second.
        int hour = this.cal.get(11);
        int min = this.cal.get(12);
        int sec = this.cal.get(13);
        int ValueInSeconds = computeNearestPrayerTime(context, hour, min, this.prayerlist);
        int result = TimeHelper.different(hour * 3600 + min * 60 + sec, ValueInSeconds);
        int sch = result * 1000;
        // Turns seconds of day back into "HH:mm" to match the 24-hour Prayer times. For example,
        // 19500 s gives 05:25.
        int humour = ValueInSeconds / 3600;
        int hminute = (ValueInSeconds % 3600) / 60;
        String humourStr = Integer.toString(humour);
        String minuteStr = Integer.toString(hminute);
        if (humourStr.length() == 1) {
            humourStr = "0" + humourStr;
        }
        if (minuteStr.length() == 1) {
            minuteStr = "0" + minuteStr;
        }
        String Y = humourStr + ":" + minuteStr;
        for (int i = 0; i < this.prayerlist.size(); i++) {
            if (((Prayer) this.prayerlist.get(i)).getTime().equals(Y)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prayerName", ((Prayer) this.prayerlist.get(i)).getName()).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("state", ((Prayer) this.prayerlist.get(i)).getState()).commit();
                Singleton.getInstance().prayer_name = ((Prayer) this.prayerlist.get(i)).getName();
            }
        }
        Calendar firingCal = Calendar.getInstance();
        // The alarm fires at the whole minute. If that moment has passed today, as happens after
        // the last prayer wraps to the first, it moves to tomorrow (field 6 is day of year).
        firingCal.set(11, humour);
        firingCal.set(12, hminute);
        firingCal.set(13, 0);
        Calendar currentCal = Calendar.getInstance();
        if (currentCal.after(firingCal)) {
            firingCal.add(6, 1);
        }
        AlarmManager alarmManagerR = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntentR = new Intent(context, MyScheduledReceiver.class);
        // Request code 1 and this intent identify the alarm, so cancel() and CancelAlarmR match it
        // and only one stays set.
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 1, myIntentR, 134217728);
        alarmManagerR.cancel(pendingIntentR);
        // Above API 19 the daily repeat is inexact, so the exact time can drift.
        if (Build.VERSION.SDK_INT > 19) {
            alarmManagerR.setInexactRepeating(0, firingCal.getTimeInMillis(), 86400000, pendingIntentR);
        } else {
            alarmManagerR.setRepeating(0, firingCal.getTimeInMillis(), 86400000, pendingIntentR);
        }
    }

    /**
     * Must build the same intent and request code as SetAlarmR for the cancel to match.
     */
    public void CancelAlarmR(Context context) {
        Intent myIntentR = new Intent(context, MyScheduledReceiver.class);
        PendingIntent pendingIntentR = PendingIntent.getBroadcast(context, 1, myIntentR, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntentR);
    }

    /**
     * Reads the first six prayers, so the list needs at least six entries. Returns the earliest
     * time, in seconds of day, that is after hour:min. Once all have passed, it returns the
     * earliest overall, e.g. 22:00 with a first prayer at 05:10 gives 18600.
     */
    public int computeNearestPrayerTime(Context context, int hour, int min, ArrayList<Prayer> prayers) {
        int s;
        int i;
        int[] results = new int[6];
        prayers.get(0);
        for (i = 0; i < results.length; i++) {
            results[i] = TimeHelper.getSec(TimeHelper.getHour(((Prayer) prayers.get(i)).getTime()), TimeHelper.getMinute(((Prayer) prayers.get(i)).getTime()));
        }
        Arrays.sort(results);
        int latestPrayer = results[0];
        // Seconds are ignored. A prayer in the current minute has begun, so it counts as passed.
        int time = hour * 3600 + min * 60;
        for (int r : results) {
            s = r;
            if (s > time) {
                return s;
            }
        }
        return latestPrayer;
    }

    /**
     * Computes today's times from stored location and settings and appends them to prayerlist.
     */
    private void setdata() {
        this.latitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(this.LATITUDE, 0.0f);
        this.longitude_shared = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getFloat(this.LONGITUDE, 0.0f);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // These preferences must hold numeric strings. If the key is absent, the "no selection"
        // default makes parseInt throw.
        this.method = Integer.parseInt(this.sharedPreferences.getString("method", "no selection"));
        this.madhheb = Integer.parseInt(this.sharedPreferences.getString("madhheb", "no selection"));
        this.angle = Integer.parseInt(this.sharedPreferences.getString("angle", "no selection"));
        double latitude = (double) this.latitude_shared;
        double longitude = (double) this.longitude_shared;
        // The zone offset in hours includes daylight saving, e.g. +5:30 gives 5.5.
        double timeZone = Calendar.getInstance().getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000.0;
        PrayTime prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        prayers.setCalcMethod(this.method);
        prayers.setAsrJuristic(this.madhheb);
        prayers.setAdjustHighLats(this.angle);
        // Zero offsets for all six times.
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
                this.priere.setName((String) this.prayerNames.get(i));
                this.priere.setTime((String) this.prayerTimes.get(i));
                this.priere.setState(this.sharedPreferences.getInt("alert_" + this.prayerlist.size() + "mode", 0));
                this.prayerlist.add(this.priere);
            }
        }
    }
}
