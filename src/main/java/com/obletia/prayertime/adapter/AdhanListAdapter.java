/*
 * Binds a list of Adhan entries into list rows, each showing the entry's name, and puts a
 * checkmark background on the play image of the row whose position equals the stored
 * "checked_adhan" preference. Rows are built from the layout id passed in, and the list given to
 * the constructor is the only data source.
 */
package com.obletia.prayertime.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletia.prayertime.MyApplication;
import com.obletia.prayertime.R;
import com.obletia.prayertime.object.Adhan;

import java.util.List;

public class AdhanListAdapter extends ArrayAdapter<Adhan> {
	Context mContext;
	int layoutResourceId;
	 Adhan adhan;
	 ActHolder holder = null;
	private List<Adhan>adhan_list = null;
	
	SharedPreferences prefs;
	
	 public AdhanListAdapter(Context context, int layoutResourceId,List<Adhan> list)
	    {
	    	// The list is not handed to the superclass, so the adapter's own storage stays empty;
	    	// getCount and getView read adhan_list instead.
	    	super(context, layoutResourceId);
	        this.mContext = context;
	        this.layoutResourceId = layoutResourceId;
	        this.adhan_list = list;
	       
	        
	    }
	 public static View row ;
           

	 @Override
	 public View getView(final int position, View convertview, ViewGroup parent)
	    {	
				
    
		 // Clearing row first means each call inflates a new row and builds a new holder, without
		 // reading convertview.
		 row= null;
		 // Preferences are read again on every bind; with no stored "checked_adhan" the comparison
		 // below uses 9, so only the row at position 9 is marked.
		 prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		 ActHolder holder;
	
		 
	        if(row==null){
	        	 LayoutInflater inflater = LayoutInflater.from(getContext());
	             row = inflater.inflate(layoutResourceId, parent, false);
	             holder = new ActHolder();
	             holder.adhan_name =(TextView) row.findViewById(R.id.adhan_name);
	             holder.adhan_logo =(ImageView) row.findViewById(R.id.play);
	          
	             
	             row.setTag(holder);
	             	
	        	
	        }
	        else
	           {   
	        	      
	        	holder = (ActHolder) row.getTag();
	           }
	       
	       
	    	adhan = adhan_list.get(position);
		   

	    
		  
	    	
	    	
	    	
	    	 holder.adhan_name.setText(adhan.getName());
	    	 
	    	 // Mark the currently selected adhan
	    	 if(position==prefs.getInt("checked_adhan", 9))
	    	 holder.adhan_logo.setBackgroundResource(R.drawable.checkmark);
	         	
	    	 
         
	    
	    	
	    	
	    	
	    	
	    	return row;
	    	
	}


	    
	    
	    static class ActHolder
	    {
	        TextView adhan_name;
	        ImageView adhan_logo;
	
	    }
	    @Override
	    public int getCount() {
	        // The count comes from adhan_list because the superclass was given no items.
	        return adhan_list.size();
	    }
}
