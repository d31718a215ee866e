package net.solvitra.cpuburn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

//Asynchronous task for burner
public class TaskBurner extends TaskBase {

	int sleepduration; // in ms
	int activeduration; // in ms
	
	public TaskBurner() {
		super();
		
	}

	@Override
	public void run() {
		// runhandler is created before the loop so stop() can quit this thread's looper
		// afterwards.
		Looper.prepare();
		runhandler = new Handler();

		loadPrefs();
		
		// working loop
		while (shouldDie()==false) {
			// use elapsedRealTime as it includes times of sleep!!!!
			long tbegin = SystemClock.elapsedRealtime();			
			
			// sleep for determined duration, but in smaller chunks, so that job stopping please die gets handled quickly
			int granularity = 250;
			// With sleepduration 600, ns is 2: sleeps of 250, 250 and then 100 ms. With 10, ns is
			// 0 and there is a single 10 ms sleep.
			int ns = sleepduration/granularity;
			for (int i=0;i<ns+1;i++) {
				try {
				    if (i!=ns) {
				    	Thread.sleep(granularity);
				    } else {
				    	Thread.sleep(sleepduration % granularity);
				    }
				} catch (InterruptedException e) {
					break; // get out of sleeping loop if sthg interrupts
				}				
				// Checked after every chunk, so a stop request waits at most about 250 ms.
				if (shouldDie()) break;
			}
			
			// active loop until active duration passed
			tbegin = SystemClock.elapsedRealtime();
			// Busy-waits for activeduration ms, leaving early once stop is requested.
			while (SystemClock.elapsedRealtime()-tbegin < activeduration && shouldDie()==false) {
				// burn CPU
				
			}

			
			// next time to sleep
		}
		// a stop() that came before runhandler was set could not quit the looper
		if (shouldDie()==false) {
			Looper.loop();
		}
	}
	
	private void loadPrefs() {
		SharedPreferences settings = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
		
		activeduration = settings.getInt("ActiveDuration", ActivityMain.defaultActiveDuration); 
		sleepduration = settings.getInt("SleepDuration", ActivityMain.defaultSleepDuration);		
	}
}
