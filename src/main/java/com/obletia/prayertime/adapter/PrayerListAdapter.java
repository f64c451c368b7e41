/*
 * Binds today's prayers into list rows with the name, Arabic name, time and an alert-mode toggle.
 * Each bind asks LayoutOne.computeNearestPrayerTime for the next prayer, formats it as HH:MM and
 * compares it with the row's time text. The matching row is drawn green and bold with a blinking
 * red countdown, and other rows are reset to black and normal weight. A matching row also queues a
 * refresh a minute later that asks LayoutOne.adapter to redraw and rewrites that row's countdown.
 */
package com.obletia.prayertime.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obletia.prayertime.LayoutOne;
import com.obletia.prayertime.MyApplication;
import com.obletia.prayertime.R;
import com.obletia.prayertime.object.Prayer;
import com.obletia.prayertime.utils.TimeHelper;
import com.obletia.prayertime.utils.ToggleButton;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrayerListAdapter extends ArrayAdapter<Prayer> {
	
	
Context mContext;

int layoutResourceId;

/**
 * Kept here because the superclass is built without the list, so getCount and getView both read
 * this field.
 */
private List<Prayer> prayer_list = null;
int state =0;
SharedPreferences sharedPreferences;
	 Prayer prayer;
	 ActHolder holder;
	 int h,m,s,next_prayer_in_secs,second,minute,hour,def;
	 Calendar cal;
	 String min_string,hour_string;
	 Timer myTimer;
	 // One handler for the adapter, so that a rebind replaces the pending refresh.
	 Handler handler = new Handler();
	 TimerTask scanTask;
	 AlertDialog progressDialog;
	 
    public PrayerListAdapter(Context context, int layoutResourceId, List<Prayer> list)
    {
    	super(context, layoutResourceId);
        this.mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.prayer_list = list;
       
        
    }


	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
		
        View row = convertView;
      
        // A new row gets a holder stored as its tag; a recycled convertView reuses the holder
        // found there, so the styling below must set every field an earlier bind may have changed.
        if(row==null){
      	  
      	  LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new ActHolder();
            holder.prayer_name =(TextView) row.findViewById(R.id.prayer_name);
            holder.remaining_time =(TextView) row.findViewById(R.id.remaining_time);
            holder.prayer_time =(TextView) row.findViewById(R.id.prayer_time);
            holder.alert_mode   =(ToggleButton)row.findViewById(R.id.alert_mode);
            holder.prayer_name_ar =(TextView) row.findViewById(R.id.prayer_name_ar);
  
  
             row.setTag(holder);
      }
       else
          {
     	holder = (ActHolder) row.getTag();
          }
      
    
       sharedPreferences=PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

       // Fades from invisible to fully visible and back, without end; it is only started on the
       // highlighted row's countdown.
       Animation anim = new AlphaAnimation(0.0f, 1.0f);
       anim.setDuration(400); //You can manage the blinking time with this parameter
       anim.setStartOffset(20);
       anim.setRepeatMode(Animation.REVERSE);
       anim.setRepeatCount(Animation.INFINITE);
      
       prayer    = prayer_list.get(position);
       
       
    	   holder.prayer_name.setText(prayer.getName());	
    	   holder.prayer_name_ar.setText(prayer.getNameAR());
    	   holder.prayer_time.setText(prayer.getTime());
    	   
    	   // Each position keeps its own alert mode under a key such as "alert_2mode" for position
    	   // 2, and -1 is used when none is stored.
    	   holder.alert_mode.setState(sharedPreferences.getInt("alert_"+position+"mode",-1));

    	   
    	   holder.alert_mode.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) { 
                   // A click copies the current value of the general "alert_mode" key into this
                   // row's key rather than reading the toggle; commit writes to storage before
                   // returning.
                   sharedPreferences.edit().putInt("alert_"+position+"mode", sharedPreferences.getInt("alert_mode", -1)).commit();
                   
         
               }
           });
    
       
       cal = Calendar.getInstance();
       hour = cal.get(Calendar.HOUR_OF_DAY);
       minute = cal.get(Calendar.MINUTE);
       second = cal.get(Calendar.SECOND);
       
       
      next_prayer_in_secs = LayoutOne.computeNearestPrayerTime(getContext(), hour, minute, LayoutOne.prayerTimes);

      // E.g. 19800 gives h=5, m=30, and "05:30" after padding.
      h = next_prayer_in_secs / 3600;
 		  m = (next_prayer_in_secs % 3600) / 60;
 		 min_string = Integer.toString(m);
       hour_string = Integer.toString(h);
       if (min_string.length() == 1) {
           min_string = "0" + min_string;
       }
       if (hour_string.length() == 1) {
           hour_string = "0" + hour_string;
       }
       
       
       
       // Both arguments are seconds of the day at minute precision; the second read above is not
       // part of this value.
       def=TimeHelper.different((hour*3600)+(minute*60), next_prayer_in_secs);
       // Highlight the upcoming prayer and show the remaining time
       if(prayer.getTime().equals(hour_string+":"+min_string)){     	   
    	   // A match needs prayer.getTime() in the same zero-padded "HH:MM" form, so for example
    	   // "5:30" would not equal "05:30".
    	   holder.prayer_name.setTextColor(getContext().getResources().getColor(R.color.green));
    	   holder.prayer_name_ar.setTextColor(getContext().getResources().getColor(R.color.green));
    	   holder.prayer_time.setTextColor(getContext().getResources().getColor(R.color.green));	    

    	   holder.prayer_name.setTypeface(null, Typeface.BOLD);
    	   holder.prayer_name_ar.setTypeface(null, Typeface.BOLD);
    	   holder.prayer_time.setTypeface(null, Typeface.BOLD);

 	    
    	   holder.remaining_time.startAnimation(anim);
    	   holder.remaining_time.setTextColor(Color.RED);
    	   holder.remaining_time.setText("("+TimeHelper.secondsToTime(def)+")");

    	  
    		// Any earlier Timer is cancelled before a new one is made, so the adapter holds at
    		// most one.
    		if (myTimer != null) myTimer.cancel();
    		myTimer = new Timer();
    		// The Handler binds to the looper of the thread that built the adapter. Only the
    		// latest refresh stays pending; the highlighted row's holder is kept for it.
    		final ActHolder rowHolder = holder;
    		handler.removeCallbacksAndMessages(null);
    	    // Runs once, 60000 ms after posting, on the handler's looper thread, and overwrites
    	    // the shared fields cal, hour, minute, next_prayer_in_secs and def that getView also
    	    // writes.
    	    handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					 
					// Asks the adapter held in LayoutOne to redraw before the countdown is
					// recomputed from the clock.
					LayoutOne.adapter.notifyDataSetChanged();
					cal = Calendar.getInstance();
					hour = cal.get(Calendar.HOUR_OF_DAY);
					minute = cal.get(Calendar.MINUTE);
				    second = cal.get(Calendar.SECOND);
				    int p_t =LayoutOne.computeNearestPrayerTime(getContext(), hour, minute, LayoutOne.prayerTimes);
				    next_prayer_in_secs=p_t;


				    def=TimeHelper.different((hour*3600)+(minute*60), p_t);

				    // Writes to the holder captured when the refresh was posted, not to the holder
				    // field, which later binds reassign.
				    rowHolder.remaining_time.setText("("+TimeHelper.secondsToTime(def)+")");
				
				    Log.i("deeeeeeef", TimeHelper.secondsToTime(def)+"");

					
				}
	    	 
	    	   	    
	    	    
	    	    }, 60000);
    	   
    	   
       }else{
    	 
    	    // Resets the text, color and weight the highlight branch sets, since a recycled row
    	    // may have carried them.
    	    holder.remaining_time.setText("");
    	   holder.prayer_name.setTextColor(Color.BLACK);
    	   holder.prayer_name_ar.setTextColor(Color.BLACK);
    	   holder.prayer_time.setTextColor(Color.BLACK);	 
		   
    	   holder.prayer_name.setTypeface(null, Typeface.NORMAL);
    	   holder.prayer_name_ar.setTypeface(null, Typeface.NORMAL);
    	   holder.prayer_time.setTypeface(null, Typeface.NORMAL);    

    	   
       }
       
       Log.i("prayer.getTime()", prayer.getTime());

        return row;
        
    }
 
    
    static class ActHolder
    {
        TextView prayer_name,remaining_time,prayer_time,prayer_name_ar;
        ToggleButton alert_mode;
       
    }
    

    @Override
    public int getCount() {
        return prayer_list.size();
    }

}
