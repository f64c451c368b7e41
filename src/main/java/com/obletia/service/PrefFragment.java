/*
 * Shows the settings screen and keeps each entry's summary in step with default shared
 * preferences. onCreate loads the preference layout, reschedules the prayer alarm through one
 * MyScheduledReceiver and wires the rating and feedback links. Then getNotifSetting fills unset
 * lists and writes summaries, and only after that does NotifSettingListener attach the change
 * handlers. The method, madhheb and angle lists store their choice as integer text that doubles as
 * an index into the matching name array. The static Read and Write helpers give other classes
 * plain access to the same preference file.
 */
package com.obletia.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.obletia.prayertime.R;

public class PrefFragment extends PreferenceFragment {
    private String[] adhan_name;
    private int[] adhan_raw_value =  new int[]{R.raw.alaqsa, R.raw.algeria, R.raw.bosnia, R.raw.egypt, R.raw.india,R.raw.indonesia, R.raw.iran, R.raw.kuwait, R.raw.madina, R.raw.makkah, R.raw.malaysia, R.raw.marocco, R.raw.oman, R.raw.pakistan, R.raw.qatar, R.raw.syria, R.raw.tunisia, R.raw.turkie, R.raw.uae};
    private String[] angle_name;
    ListPreference angle;
    Preference AutoStart;
    Context cont;
    ListPreference madhheb;
    /**
     * One receiver instance, used only to call SetAlarmR each time the fragment is created.
     */
    MyScheduledReceiver alarm = new MyScheduledReceiver();
    SharedPreferences prefs;
    Preference Light;
    Preference about;
    Preference adhan;
    private String[] madhheb_name;
    ListPreference method;
    private String[] method_name;
    Preference rating;
    Preference feedback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cont = getActivity();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.cont);
       // The layout must be loaded before any findPreference call, which returns null otherwise.
       addPreferencesFromResource(R.xml.user_setting);
        this.Light = findPreference("LightOnOff");
        this.AutoStart = findPreference("isAutoStartEnabled");
        this.adhan = findPreference("appel");
        this.madhheb = (ListPreference) findPreference("madhheb");
        this.method = (ListPreference) findPreference("method");
        this.angle = (ListPreference) findPreference("angle");
        this.rating = findPreference("rating");
        this.feedback = findPreference("feedback");
        this.about = findPreference("about");
        // setdata inside this call parses the stored method, madhheb and angle as integers, so
        // those keys must already hold integer text here. The defaults in getNotifSetting are only
        // applied at the end of onCreate.
        this.alarm.SetAlarmR(this.cont);
        // Name arrays, indexed by the stored integer values when summaries are written.
        this.adhan_name = getResources().getStringArray(R.array.adhanValues);
        this.method_name = getResources().getStringArray(R.array.method_values);
        this.madhheb_name = getResources().getStringArray(R.array.madhhebValues);
        this.angle_name = getResources().getStringArray(R.array.angle_entry);
        // Opens the store page through a market URI; returning false lets the default click
        // handling run too.
        this.rating.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                PrefFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obletia.prayertime")));
                return false;
            }
        });
        // A send intent with type message/rfc822, shown through a chooser, lets the user pick an
        // email app; the body starts empty.
        this.feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                email.putExtra(Intent.EXTRA_TEXT, "");
                email.setType("message/rfc822");
                PrefFragment.this.startActivity(Intent.createChooser(email, "Choose an Email client :"));
                return false;
            }
        });
        // Summaries and defaults come first, then the change handlers are attached.
        getNotifSetting();
        NotifSettingListener();
    }




    /**
     * Missing keys read as an empty string.
     */
    public static String Read(Context context, String name) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name, "");
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public static void Write(Context context, String name, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Boolean counterpart of Read, with the caller's default for a missing key.
     */
    public static boolean ReadBoolean(Context context, String name, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, defaultValue);
    }

    public static void WriteBoolean(Context context, String name, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Gives any unset list its first entry, which also saves that value. It then parses the stored
     * text as an index, so method "2" shows method_name[2]; every saved value must be a valid
     * position in its name array.
     */
    private void getNotifSetting() {
        if (this.method.getValue() == null) {
            this.method.setValueIndex(0);
        }
        if (this.madhheb.getValue() == null) {
            this.madhheb.setValueIndex(0);
        }
        if (this.angle.getValue() == null) {
            this.angle.setValueIndex(0);
        }
        this.adhan.setSummary(this.prefs.getString("adhan_summary", "Adhan Makkah"));
        this.method.setSummary(this.method_name[Integer.parseInt(this.prefs.getString("method", "no selection"))]);
        this.madhheb.setSummary(this.madhheb_name[Integer.parseInt(this.prefs.getString("madhheb", "no selection"))]);
        this.angle.setSummary(this.angle_name[Integer.parseInt(this.prefs.getString("angle", "no selection"))]);
        // Both switches count as on when never saved, matching onReceive's default for LightOnOff.
        if (this.prefs.getBoolean("isAutoStartEnabled", true)) {
            this.AutoStart.setSummary(getResources().getString(R.string.bootstarton));
        } else {
            this.AutoStart.setSummary(getResources().getString(R.string.bootstartoff));
        }
        if (this.prefs.getBoolean("LightOnOff", true)) {
            this.Light.setSummary(getResources().getString(R.string.ledon));
        } else {
            this.Light.setSummary(getResources().getString(R.string.ledoff));
        }
    }

    private void NotifSettingListener() {
        // The summary shows the stored adhan_summary text, not newValue.
        this.adhan.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                PrefFragment.this.adhan.setSummary(PrefFragment.this.prefs.getString("adhan_summary", "Adhan Makkah"));
                return true;
            }
        });
        this.method.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // Parses newValue as the index and saves it at once; returning true lets the list
                // store it as well.
                PrefFragment.this.method.setSummary(PrefFragment.this.method_name[Integer.parseInt(newValue.toString())]);
                PrefFragment.this.prefs.edit().putString("method", newValue.toString()).commit();
                return true;
            }
        });
        this.madhheb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                PrefFragment.this.madhheb.setSummary(PrefFragment.this.madhheb_name[Integer.parseInt(newValue.toString())]);
                PrefFragment.this.prefs.edit().putString("madhheb", newValue.toString()).commit();
                return true;
            }
        });
        this.angle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                PrefFragment.this.angle.setSummary(PrefFragment.this.angle_name[Integer.parseInt(newValue.toString())]);
                PrefFragment.this.prefs.edit().putString("angle", newValue.toString()).commit();
                return true;
            }
        });
        // A change listener runs before the new value is saved, so the stored value is still the
        // old one and the summary shows its opposite. Stored true means the switch is being turned
        // off.
        this.AutoStart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if (PrefFragment.this.prefs.getBoolean("isAutoStartEnabled", true)) {
                    PrefFragment.this.AutoStart.setSummary(PrefFragment.this.getResources().getString(R.string.bootstartoff));
                } else {
                    PrefFragment.this.AutoStart.setSummary(PrefFragment.this.getResources().getString(R.string.bootstarton));
                }
                return true;
            }
        });
        // Same inverse reading as AutoStart, for the LED setting.
        this.Light.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if (PrefFragment.this.prefs.getBoolean("LightOnOff", true)) {
                    PrefFragment.this.Light.setSummary(PrefFragment.this.getResources().getString(R.string.ledoff));
                } else {
                    PrefFragment.this.Light.setSummary(PrefFragment.this.getResources().getString(R.string.ledon));
                }
                return true;
            }
        });
    }

    /**
     * Redraws the summaries each time the screen returns, picking up values changed elsewhere.
     */
    public void onResume() {
        getNotifSetting();
        super.onResume();
    }
}
