/*
 * Shows the adhan recordings as a list and lets the user pick or preview one. onCreate pairs each
 * entry name from R.array.adhan_entry with the raw resource at the same index in adhan_raw_value.
 * A tap on a row opens a Select/Play/Cancel dialog. Select writes the choice to the default shared
 * preferences. Play starts a MediaPlayer held in mPlayer and opens a second Select/Stop/Cancel
 * dialog, whose Stop returns to the first. Every dialog shares mPlayer, and onDestroy releases it.
 */
package com.obletia.prayertime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obletia.prayertime.adapter.AdhanListAdapter;
import com.obletia.prayertime.object.Adhan;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class AdhanListPlayer extends ActionBarActivity {
	ListView adhan_list;
	ArrayList<String> adhan_name;
	/**
	 * Filled once in onCreate; each Adhan's list position is also the index into adhan_raw_value
	 * and the value saved as checked_adhan.
	 */
	ArrayList<Adhan> adhan_array = new ArrayList<Adhan>();

	Adhan adhan;

	/**
	 * Only one player exists at a time: a new Play releases the previous one, and every dialog
	 * stops playback through this field.
	 */
	MediaPlayer mPlayer;

    SharedPreferences prefs;

	/**
	 * Entry i must match entry i of R.array.adhan_entry. The loop in onCreate reads this table by
	 * each name's position, so that string array may not be longer than this one.
	 */
	private int[] adhan_raw_value = new int[] {
			R.raw.alaqsa,
			R.raw.algeria,
            R.raw.bosnia,
            R.raw.egypt,
            R.raw.india,
            R.raw.indonesia,
            R.raw.iran,
            R.raw.kuwait,
			R.raw.madina,
			R.raw.makkah,
            R.raw.malaysia,
            R.raw.marocco,
            R.raw.oman,
            R.raw.pakistan,
            R.raw.qatar,
            R.raw.syria,
            R.raw.tunisia,
            R.raw.turkie,
            R.raw.uae
    };

	AdhanListAdapter adapter;
	SeekBar seekbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.adhanlist);


        /**
         * Home button
         */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true); // show home button


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		adhan_list = (ListView) findViewById(R.id.listview);

		adhan_name = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.adhan_entry)));
		
		for(int i=0; i<adhan_name.size(); i++){
			adhan = new Adhan(adhan_name.get(i), adhan_raw_value[i]);
			adhan_array.add(adhan);
		}

		adapter = new AdhanListAdapter(getApplicationContext(), R.layout.adhan_list_item, adhan_array);
		adhan_list.setAdapter(adapter);
			
		adhan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// Item order matters: the click handler below maps which 0, 1 and 2 to select,
				// play and cancel.
				final String[] service = new String[] {
						getResources().getString(R.string.select),
						getResources().getString(R.string.play),
						getResources().getString(R.string.cancel)};
				
				final AlertDialog.Builder adb = new AlertDialog.Builder(AdhanListPlayer.this);
				adb.setTitle(adhan_array.get(position).getName());
				// Backing out of the dialog stops playback. The exception is swallowed, for
				// example when nothing has been played yet and mPlayer is still null.
				adb.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
                            mPlayer.stop();
                        }
                        catch(Exception e) {}
					}});
				adb.setItems(service, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which){

							case 0:
							    // Three keys record the choice: the raw resource id under adhan,
							    // the list position under checked_adhan and the display name under
							    // adhan_summary, each committed on its own.
							    prefs.edit().putInt("adhan", adhan_raw_value[position]).commit();
							    prefs.edit().putInt("checked_adhan", position).commit();
							    prefs.edit().putString("adhan_summary", adhan_array.get(position).getName()).commit();

							    // Redraws the rows so the list reflects the new preferences, then
							    // stops any running preview.
							    adapter.notifyDataSetChanged();
							    try {
							        mPlayer.stop();
							    }
							    catch(Exception e){}
							    break;

							case 1: 
								final String[] service = new String[] {
										getResources().getString(R.string.select),
										getResources().getString(R.string.stop),
										getResources().getString(R.string.cancel)};
								AlertDialog.Builder adb1 = new AlertDialog.Builder(AdhanListPlayer.this);

								adb1.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
                                        try {
                                            mPlayer.stop();
                                        } catch (Exception e) {
                                        }
                                    }});
								adb1.setTitle(adhan_array.get(position).getName());
								// Playback starts as soon as the second dialog is built, before it
								// is shown. The player of an earlier play is released first.
								if (mPlayer != null)
									mPlayer.release();
								mPlayer = MediaPlayer.create(AdhanListPlayer.this, adhan_array.get(position).getSound());
								mPlayer.start();
								// Sets the first dialog's mShowing field to true through
								// canCloseDialog before the second dialog is built.
								canCloseDialog(dialog, true);

								adb1.setItems(service, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which){

										case 0:
										    prefs.edit().putInt("adhan", adhan_raw_value[position]).commit();
										    prefs.edit().putInt("checked_adhan", position).commit();
				                            prefs.edit().putString("adhan_summary", adhan_array.get(position).getName()).commit();

                                            adapter.notifyDataSetChanged();
                                            try {
                                                mPlayer.stop();
                                            }
                                            catch (Exception e){}
				                        break;

										// Stop halts playback and shows the first dialog again
										// from the same builder, so the user can pick another
										// action for this adhan.
										case 1: 
                                            mPlayer.stop();
											canCloseDialog(dialog, true);
											adb.show();
										break;

										case 2:
                                            mPlayer.stop();
                                            canCloseDialog(dialog, true);
                                        break;

										}
									} 
								});
								adb1.show();
						    break;
						// Cancel stops any preview. If mPlayer is null, the exception also skips
						// the canCloseDialog call.
						case 2:
							try {
                                mPlayer.stop();
                                canCloseDialog(dialog, true);
                            }
                            catch (Exception e){}


						break;
						}
					} 
				});
				adb.show();
			}
		});
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate ends this activity. Every item is reported as
            // handled, because true is returned in all cases.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        // release frees the resources of the last player created by Play; stop alone would not.
        if (mPlayer != null)
            mPlayer.release();
        super.onDestroy();
    }


    /**
     * Uses reflection to write canClose into a private field named mShowing, declared in the
     * superclass of the dialog's runtime class. If the field is absent or cannot be set, the stack
     * trace is printed and nothing else changes.
     */
    private void canCloseDialog(DialogInterface dialogInterface, boolean canClose){
		try {
			Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, canClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
