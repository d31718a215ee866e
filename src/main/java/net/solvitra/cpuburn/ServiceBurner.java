/*
 * A foreground service that, on each start command, starts NumThreads TaskBurner tasks through
 * DanApplication when the Burn preference is true. When WakeLock is also set, it holds a partial
 * wake lock. Each start command builds an ongoing notification and passes it to startForeground,
 * even when nothing is started. onDestroy stops and joins every task in DanApplication, then
 * releases the wake lock if it is held.
 */
package net.solvitra.cpuburn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class ServiceBurner extends Service {
	
	PowerManager.WakeLock wl =null;
	
	@Override
	public void onCreate() {
	}	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts a sticky service, the intent can be null.
        if (intent!=null) {

        	String receivedCommand = intent.getStringExtra(ActivityMain.EXTRA_MESSAGE);
            
            if (receivedCommand!=null) {
	            // parse start/stop commands
	            if ("start".compareTo(receivedCommand)==0) {
	            } else
	            if ("stop".compareTo(receivedCommand)==0) {
	            }
            }
        }

        
		// Display a notification about us starting.  We put an icon in the status bar.
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this);
		nBuilder.setContentTitle(getClass().getSimpleName());
		nBuilder.setContentText(getClass().getSimpleName());
		nBuilder.setOnlyAlertOnce(true);
		nBuilder.setOngoing(true);
		nBuilder.setSmallIcon(R.drawable.ic_launcher);

		// start tasks		
		SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		// The service reads its work from the preferences, not from the intent.
		boolean burn = settings.getBoolean("Burn", ActivityMain.defaultBurn);
        if (burn) {
    		int nt = settings.getInt("NumThreads", ActivityMain.defaultNumThreads);
    		// Each start command adds nt more tasks, because multiples are allowed; nt = 4 starts
    		// four burner threads.
    		for (int i=0;i<nt;i++) {
            	((DanApplication) getApplication()).startTask("net.solvitra.cpuburn.TaskBurner",true);
    		}
    		// Zero or negative counts start nothing and take no wake lock.
    		if (nt>0) {
    			if (settings.getBoolean("WakeLock", ActivityMain.defaultWakelock)) {
    	            PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
    	            Log.v(getClass().getSimpleName(),"onStartCommand. wl: "+wl);
    	            // Created once per service instance and reused by later start commands. Not
    	            // reference counted, so the one release in onDestroy lets it go.
    	            if (wl == null) {
    	            	wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
    	            	wl.setReferenceCounted(false);
    	            }
    	            // The lock is acquired with no timeout and is held until onDestroy.
    	            wl.acquire();
    	            Log.v(getClass().getSimpleName(),"onStartCommand. wl is held: "+wl.isHeld());
    			}
    		}
        }
        startForeground(ActivityMain.NOTIFICATIONIDMAIN, nBuilder.build());
        
	      // START_STICKY lets the system recreate the service after it is killed. The tasks then
	      // restart from the stored preferences.
	      return START_STICKY;
	}


	/**
	 * All tasks are joined before the wake lock is released, so the device stays awake until every
	 * thread has ended.
	 */
	@Override
	public void onDestroy() {
		// stop tasks
		((DanApplication) getApplication()).stopTasks();
        Log.v(getClass().getSimpleName(),"before get system service");
        Log.v(getClass().getSimpleName(),"onDestroy wl: "+wl);
        if (wl!=null) {
        	Log.v(getClass().getSimpleName(),"onDestroy wl is held: "+wl.isHeld());
        	if (wl.isHeld()) {
        		wl.release();
        	}
        }
        Log.v(getClass().getSimpleName(),"after release wl");
        
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}	


    
    
}
