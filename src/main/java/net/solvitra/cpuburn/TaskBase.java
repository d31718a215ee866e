package net.solvitra.cpuburn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Base of tasks run in their own background thread
public class TaskBase implements Runnable {
	protected Context context;
	protected Handler runhandler;
	/**
	 * Read and written only through the synchronized accessors, so a stop() from another thread is
	 * seen by the worker loop.
	 */
	protected boolean die;
	
	public TaskBase() {
		setDie(false);
	}
	
	@Override
	public void run() {
		// prepare a looper so that stop() can quit it
		Looper.prepare();
		runhandler = new Handler();
		// a stop() that came before runhandler was set could not quit the looper
		if (shouldDie()==false) {
			Looper.loop();
		}
		// when we reach here, stop called
	}

	
	/**
	 * The flag is set first so polling loops exit. The looper is quit only if run has already
	 * created runhandler; otherwise only the flag is set, and run does not enter the loop.
	 */
	public void stop() {
		setDie(true);
		if (runhandler!=null) {
			runhandler.getLooper().quit();
			Log.v(getClass().getSimpleName(), "Called get looper quit");
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean shouldDie() {
		return getDie();
	}
	private synchronized void setDie(boolean d) {
		die = d;
	}
	private synchronized boolean getDie() {
		return die;
	}	
}
