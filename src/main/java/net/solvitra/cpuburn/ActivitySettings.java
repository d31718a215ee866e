/*
 * Edits the stored burn settings: active and sleep durations, thread count, and the wake lock and
 * screen-on flags. Values pass through five fields in two steps. On resume, getStoredPrefs reads
 * the "settings" preferences, falling back to the ActivityMain defaults, and setGfxPrefs shows
 * them. On pause, getGfxPrefs reads the widgets back into the fields and setStoredPrefs commits
 * them. Because the fields carry values between the two steps, a widget whose text does not parse
 * leaves the value that was loaded on resume.
 */
package net.solvitra.cpuburn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class ActivitySettings extends Activity {

	
	/**
	 * Working copies of the stored values. They are loaded in onResume and written back in
	 * onPause.
	 */
	private int s_activeduration;
	private int s_sleepduration;
	
	private int s_numthreads;
	
	private boolean s_wakelock;
	private boolean s_screenon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}

	private void setupActionBar() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}	
	
	  @Override
	    public void onResume()
	    {
	      super.onResume();
	      // get data from disc
	      getStoredPrefs();
	      // Must run after getStoredPrefs, or the widgets would show the zero-initialized fields
	      // instead of the stored values.
	      setGfxPrefs();
	    }  
	
    /**
     * Leaving this screen by any route saves the edits here. ActivityMain's onActivityResult then
     * restarts a running ServiceBurner so the new values are read again.
     */
    @Override
    public void onPause()
    {
    	// set data based on gfx
    	getGfxPrefs();
    	// write data to disc
    	setStoredPrefs();
        super.onPause();
    }    
    
    
    public void onSeekBarMinSizeChange() {
		Log.v("change","ttt");
    }

	// parses the number in the given field, keeping the fallback if it is not a valid number
	private int parseField(int id, int fallback) {
		// Any integer is accepted as is. Empty text or "12a" throws NumberFormatException, and the
		// fallback is returned.
		try {
			return Integer.parseInt(((EditText)findViewById(id)).getText().toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
			
	private void getGfxPrefs() {
		// Each fallback is the field's own current value. For example, clearing the thread count
		// box keeps the loaded value of 1.
		s_activeduration = parseField(R.id.editActiveDuration, s_activeduration);
		s_sleepduration = parseField(R.id.editSleepDuration, s_sleepduration);
		s_numthreads = parseField(R.id.editNumThreads, s_numthreads);		
		s_wakelock = ((CheckBox)findViewById(R.id.checkBoxWakeock)).isChecked();
		s_screenon = ((CheckBox)findViewById(R.id.checkScreenOn)).isChecked();
	}

	/**
	 * The values are written as decimal text, so parseField reads them back unchanged.
	 */
	private void setGfxPrefs() {
		((EditText)findViewById(R.id.editActiveDuration)).setText(""+s_activeduration);
		((EditText)findViewById(R.id.editSleepDuration)).setText(""+s_sleepduration);		
		((EditText)findViewById(R.id.editNumThreads)).setText(""+s_numthreads);
		
		((CheckBox)findViewById(R.id.checkBoxWakeock)).setChecked(s_wakelock);
		((CheckBox)findViewById(R.id.checkScreenOn)).setChecked(s_screenon);
	}

	private void getStoredPrefs() {
		SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		// Missing keys take the defaults; a first run gives 10, 10, 1, false and false.
		s_activeduration = settings.getInt("ActiveDuration", ActivityMain.defaultActiveDuration);
		s_sleepduration = settings.getInt("SleepDuration", ActivityMain.defaultSleepDuration);
		s_numthreads = settings.getInt("NumThreads", ActivityMain.defaultNumThreads);		
		s_wakelock = settings.getBoolean("WakeLock", ActivityMain.defaultWakelock);
		s_screenon = settings.getBoolean("ScreenOn", ActivityMain.defaultScreenOn);
	}
	
	private void setStoredPrefs() {
		SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ActiveDuration", s_activeduration); // value to store
		editor.putInt("SleepDuration", s_sleepduration); // value to store
		editor.putInt("NumThreads", s_numthreads); // value to store
		editor.putBoolean("WakeLock", s_wakelock);
		editor.putBoolean("ScreenOn", s_screenon);
		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit();
	}	


	/**
	 * The defaults are written straight to the preferences, then reloaded into the fields and
	 * widgets, and any unsaved edits are dropped. The "Burn" key is left as it was.
	 */
	public void buttonResetOnClick(View view) {
		/* save core preferences and refresh display  */
		 SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putInt("ActiveDuration", ActivityMain.defaultActiveDuration);
		 editor.putInt("SleepDuration", ActivityMain.defaultSleepDuration);
		 editor.putInt("NumThreads", ActivityMain.defaultNumThreads);
		 editor.putBoolean("WakeLock", ActivityMain.defaultWakelock);
		 editor.putBoolean("ScreenOn", ActivityMain.defaultScreenOn);
		 
		 editor.commit();
		 getStoredPrefs();
		 setGfxPrefs();
	}
	
	

}
