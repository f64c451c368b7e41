/*
 * Binds tomorrow's prayers into list rows with the name, Arabic name and time, all in black, using
 * view ids specific to the tomorrow layout. The list given to the constructor is the only data
 * source, and no row is highlighted or counted down.
 */
package com.obletia.prayertime.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obletia.prayertime.R;
import com.obletia.prayertime.object.Prayer;

import java.util.List;

public class PrayerListTomorrowAdapter extends ArrayAdapter<Prayer> {
	
	
	Context mContext;

	int layoutResourceId;

	private List<Prayer> prayer_list = null;

		 Prayer prayer;
		 ActHolder holder = null;
	public PrayerListTomorrowAdapter(Context context, int layoutResourceId,
			List<Prayer> list) {
		// The superclass gets no items, so getCount and getView read prayer_list directly.
		super(context, layoutResourceId);
		
		 this.mContext = context;
	        this.layoutResourceId = layoutResourceId;
	        this.prayer_list = list;
	}
	

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        View row = convertView;
		      
	        // New rows get a holder kept as their tag; recycled rows reuse it and skip the three
	        // findViewById lookups.
	        if(row==null){
	      	  
	      	  LayoutInflater inflater = LayoutInflater.from(getContext());
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new ActHolder();
	            holder.prayer_name =(TextView) row.findViewById(R.id.prayer_name_tomorrow);
	            holder.prayer_time =(TextView) row.findViewById(R.id.prayer_time_tomorrow);
	            holder.prayer_name_ar =(TextView) row.findViewById(R.id.prayer_name_ar_tomorrow);
	            
	            
	             row.setTag(holder);
	      }
	       else
	          {
	     	holder = (ActHolder) row.getTag();
	          }
	      
	    	prayer    = prayer_list.get(position);
	    	       
	    	       
	    	   holder.prayer_name.setText(prayer.getName());	
	    	   holder.prayer_name_ar.setText(prayer.getNameAR());
	    	   holder.prayer_time.setText(prayer.getTime());
	            	   // Colors are set on every bind so a recycled row ends up black whatever it
	            	   // showed before.
	            	   holder.prayer_name.setTextColor(Color.BLACK);
	            	   holder.prayer_name_ar.setTextColor(Color.BLACK);
	            	   holder.prayer_time.setTextColor(Color.BLACK);	 
	
        return row;
        
    }
 
    
    static class ActHolder
    {
    	/**
    	 * Holds the three text views looked up once per inflated row.
    	 */
    	TextView prayer_name,prayer_time,prayer_name_ar;
       
    }

    @Override
    public int getCount() {
        return prayer_list.size();
    }

}
