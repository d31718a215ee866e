package net.solvitra.cpuburn;

import static org.junit.Assert.assertTrue;

import net.solvitra.helper.Pair;

/**
 * Waits on task threads, so that a task is stopped only once its run has set up the looper that
 * stop() quits.
 */
final class TaskThreads {

	/** Waits until each task's run has made the handler whose looper stop() quits. */
	static void awaitStarted(DanApplication app) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (Pair<TaskBase,Thread> p : app.tasks) {
			while (p.getFirst().runhandler == null) {
				assertTrue("task not started", System.currentTimeMillis() < end);
				Thread.sleep(1);
			}
		}
	}

	/** Leaves no task thread running after a test. */
	static void stopAll(DanApplication app) throws InterruptedException {
		awaitStarted(app);
		app.stopTasks();
	}
}
