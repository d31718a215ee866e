package net.solvitra.cpuburn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the toggle starts or stops ServiceBurner, a timer lists the running background
 * tasks, and the menu opens the settings screen.
 */
public class ActivityMain extends Activity {

	public final static String EXTRA_MESSAGE = "net.solvitra.cpuburn.MESSAGE";
	public final static int NOTIFICATIONIDMAIN = 1;
	public final static boolean defaultBurn = false;
	public final static boolean defaultScreenOn = false;
	public final static boolean defaultWakelock = false;
	/**
	 * Burn cycle defaults in milliseconds, as TaskBurner uses them: with 10 and 10, each thread
	 * sleeps 10 ms and then spins 10 ms.
	 */
	public final static int defaultSleepDuration = 10;
	public final static int defaultActiveDuration = 10;
	public final static int defaultNumThreads = 1;
	public static final String logdirectory = ".CPUBurn";
	private CountDownTimer updatestatustimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Update the ToggleButton to reflect the service's isRunning() method:
		final ToggleButton tb = ((ToggleButton)findViewById(R.id.toggleButtonStartStop));
		// The toggle follows the system's list of running services rather than the saved "Burn"
		// flag, so it matches the real state when the activity is recreated.
		tb.setChecked(isServiceRunning(ServiceBurner.class.getName()));
		
		// start the status update timer
		updatestatustimer = new CountDownTimer(Long.MAX_VALUE, 250) {
			// Runs every 250 ms. A Long.MAX_VALUE duration practically never finishes, and
			// onFinish restarts the timer anyway.
			public void onTick(long millisUntilFinished) {				
				// update the log display
				DanApplication danapplication = ((DanApplication)getApplication());
				ArrayList<String> tr = danapplication.getTaskRunning();
				String trstr = "Background tasks:\n";
				if (tr.size()==0) trstr+="<none>";
				for (int i = 0; i < tr.size(); i++) {
					if (i != 0) trstr+="\n";
					trstr+=tr.get(i);					
				}
				((TextView)findViewById(R.id.textView1)).setText(trstr);
			}
			public void onFinish() {
				// just restart it (timer goes for ever)
				start();
			}
		};
		updatestatustimer.start();
		
		
	}
	
	
	
    @Override
    protected void onResume() { 
       super.onResume();  
       // Reapplied on every resume, so a ScreenOn change made in the settings screen takes effect
       // on return.
       setActivityAwake();
    } 
	
	@Override
	protected void onDestroy() {
		// stop the status update timer, so it no longer holds this activity
		updatestatustimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menu_settings: {
			Intent intent = new Intent(this, ActivitySettings.class);

			// Request code 1 is the value onActivityResult checks for.
			startActivityForResult(intent, 1);
			Log.v(getClass().getSimpleName(), "Just after start activity");
		}
			break;
		case R.id.menu_about:
			AlertDialog.Builder builder;
			AlertDialog alertDialog;
			builder = new AlertDialog.Builder(this);
			builder.setMessage("CPUBurn\nby Jane Doe\n\nRuns busyloops in the background.\n\nUse to drain the battery, or test thermal throttling.").setPositiveButton(
					"Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog = builder.create();
			alertDialog.show();		
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Called when an activity launched exits, giving you the requestCode you
	 * started it with, the resultCode it returned, and any additional data from
	 * it. The resultCode will be RESULT_CANCELED if the activity explicitly
	 * returned that, didn't return any result, or crashed during its operation.
	 * 
	 * <p>
	 * You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// You can use the requestCode to select between multiple child
		// activities you may have started.
		// Here there is only one thing we launch.
		Log.v(getClass().getSimpleName(), "onActivityResult: rq: " + requestCode
				+ " rc: " + resultCode);

		// The service reads its settings only when started, so a running service is stopped and
		// started again. This picks up the new thread count, durations and wake lock choice.
		if (requestCode == 1) {
			// refresh running service if it is running
			if (isServiceRunning(ServiceBurner.class.getName())) {
				Intent intent = new Intent(this, ServiceBurner.class);
				stopService(intent);
				startService(intent);
			}
		}
	}

	public void buttonStartStopOnClick(View view) {
		final ToggleButton tb = ((ToggleButton)findViewById(R.id.toggleButtonStartStop));
		if (tb.isChecked()) {
			Log.v(getClass().getSimpleName(), "Must start");

			// save service status
			SharedPreferences settings = getSharedPreferences("settings",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Must be stored before startService, because onStartCommand starts tasks only when
			// "Burn" is true. commit writes synchronously.
			editor.putBoolean("Burn", true);
			editor.commit();

			Intent intent = new Intent(this, ServiceBurner.class);
			startService(intent);
		} else {
			// save service status
			SharedPreferences settings = getSharedPreferences("settings",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Cleared as well, so if the system restarts the sticky service, onStartCommand finds
			// false and starts no tasks.
			editor.putBoolean("Burn", false);
			editor.commit();

			Log.v(getClass().getSimpleName(), "Must stop");
			Intent intent = new Intent(this, ServiceBurner.class);
			// Stop the running service

			this.stopService(intent);

		}
	}

	/**
	 * Checks whether a service with the given class name is running.
	 * 
	 * @param serviceClassName fully qualified class name of the service
	 * @return true if the service is running
	 */
	private boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service so none is cut off. The match is on the
		// fully qualified class name.
		final List<RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets or clears FLAG_KEEP_SCREEN_ON for this window only, from the stored "ScreenOn" value.
	 */
	private void setActivityAwake() {
		SharedPreferences settings = getSharedPreferences(
				"settings", MODE_PRIVATE);
		boolean screenOn = settings.getBoolean("ScreenOn", defaultScreenOn);
		
		if (screenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
	}
}
