/*
 * Keeps the application-wide list of background tasks, each a TaskBase paired with the Thread that
 * runs it, and starts and stops them by class name. startTask loads the class by reflection and
 * creates it with its no-argument constructor. It gives the task the application context and adds
 * the pair to the list before starting the thread. Stopping calls the task's stop and then joins
 * its thread before dropping the pair. Lookups compare full class names, while getTaskRunning
 * returns simple names for display.
 */
package net.solvitra.cpuburn;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.solvitra.helper.Helper;
import net.solvitra.helper.Pair;

//Application class - useful if some strings should / must live the apps entire lifetime.
public class DanApplication extends Application {
	// these are: TaskBase,thread
	public ArrayList<Pair<TaskBase,Thread>> tasks = new ArrayList<Pair<TaskBase,Thread>>();
	
	public int globalcounter;

	// constructor
	public DanApplication() {
		// Writes a line with the current time, marking the process start, to log.txt in
		// ActivityMain.logdirectory under external storage.
		Helper.printFile(Environment.getExternalStorageDirectory()
				+ File.separator + ActivityMain.logdirectory + File.separator + "log.txt", System.currentTimeMillis()+" DanApplication process start\n");
	}

	/**
	 * A match needs the exact fully qualified class name, so a simple name such as "TaskBurner"
	 * never matches.
	 */
	public boolean isTaskRunning(String taskname) {
		for (int i=0;i<tasks.size();i++) {
			if (tasks.get(i).getFirst().getClass().getName().compareTo(taskname)==0) return true;
		}
		return false;
	}

	/**
	 * Only the first matching entry is stopped. If three TaskBurner tasks were started with
	 * allowmultiple, one is removed and two keep running.
	 */
	public void stopTask(String taskname) {
		int i;
		for (i=0;i<tasks.size();i++) {
			if (tasks.get(i).getFirst().getClass().getName().compareTo(taskname)==0) break;
		}
		// If no entry matched, i equals tasks.size() and nothing happens.
		if (i<tasks.size()) {
			Pair<TaskBase,Thread> p = tasks.get(i);
			p.getFirst().stop();
			try {
				// join blocks the caller until the task's run method returns.
				p.getSecond().join();
			} catch (InterruptedException e) {
				// do nothing
			};
			tasks.remove(i);
		}
		// do nothing if not running
	}

	public void stopTasks() {
		// The list is not changed inside the loop, so indexing it is sound, and it is cleared once
		// all tasks have been joined.
		for (int i=0;i<tasks.size();i++) {
			Pair<TaskBase,Thread> p = tasks.get(i);
			Log.v(getClass().getSimpleName(), "Stop: "+p.getFirst().getClass().getName());
			p.getFirst().stop();
			Log.v(getClass().getSimpleName(), "Join: "+p.getFirst().getClass().getName());
			try {
				p.getSecond().join();
			} catch (InterruptedException e) {
				// do nothing
			};
			Log.v("Done",p.getFirst().getClass().getName());

		}		
		tasks.clear();
	}

	public void listTaskRunning() {
		for (int i=0;i<tasks.size();i++) {
			Log.v(getClass().getSimpleName(),"TaskRunnning "+i+" "+tasks.get(i).getFirst().getClass().getName());
		}
	}

	public ArrayList<String> getTaskRunning() {
		ArrayList<String> t = new ArrayList<String>();
		for (int i=0;i<tasks.size();i++) {
			t.add(tasks.get(i).getFirst().getClass().getSimpleName());
		}
		return t;
	}
	
	public void startTask(String taskname) {
		startTask(taskname, false);
	}
	
	/**
	 * With allowmultiple true the duplicate check is skipped; ServiceBurner uses this to start one
	 * copy per thread.
	 */
	public void startTask(String taskname, boolean allowmultiple) {
		// check allowed
		if (allowmultiple==false && isTaskRunning(taskname)) {
			Log.e("startTask","Task already running:"+taskname);
			return;
		}
		// create task
		Class<?> c = null;
		try {
			c = Class.forName(taskname);
		} catch (ClassNotFoundException e) {
			Log.e("startTask","Class not found: "+taskname);
			return;
		}
		TaskBase t;
		try {
			// The class needs an accessible no-argument constructor. A class that is not a
			// TaskBase throws ClassCastException here, which is not caught.
			t = (TaskBase)c.newInstance();
		} catch (IllegalAccessException e) {
			Log.e("startTask","IllegalAccessException: "+taskname);
			return;
		} catch (InstantiationException e) {
			Log.e("startTask","InstantiationException: "+taskname);
			return;
		}
		Pair<TaskBase,Thread> p = new Pair<TaskBase,Thread>();
		p.setFirst(t);
		// The context is set before the thread starts, so run can read preferences.
		p.getFirst().setContext(getApplicationContext());
		p.setSecond(new Thread(p.getFirst()));
		// add to list
		tasks.add(p);
		// run
		p.getSecond().start();
	}
}
