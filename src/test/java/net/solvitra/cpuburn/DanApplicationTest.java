/*
 * Calls DanApplication's task registry directly, using TaskBase itself as the task class. It
 * checks that a repeated plain start adds nothing, that a forced start adds a second entry, that
 * stopTask ends only the first matching entry, and that stopTasks ends the rest. Classes that are
 * missing or abstract leave the registry empty.
 */
package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DanApplicationTest {

	private static final String BASE = "net.solvitra.cpuburn.TaskBase";

	/** A task class that has no instance to make. */
	public static abstract class UnmakeableTask extends TaskBase {
	}

	private final DanApplication app = (DanApplication) RuntimeEnvironment.getApplication();

	@After
	public void stopTasks() throws InterruptedException {
		TaskThreads.stopAll(app);
	}

	// the task registry's public calls
	@Test
	public void registryStartsListsAndStopsTasks() throws InterruptedException {
		app.startTask(BASE);
		app.startTask(BASE);
		// While a TaskBase is running, a second plain start adds nothing.
		assertEquals(1, app.tasks.size());
		// Passing true adds another entry even though one already runs.
		app.startTask(BASE, true);
		assertEquals(Arrays.asList("TaskBase", "TaskBase"), app.getTaskRunning());
		TaskThreads.awaitStarted(app);

		Thread first = app.tasks.get(0).getSecond();
		Thread second = app.tasks.get(1).getSecond();
		// Only the first entry's thread is dead afterwards, and it is dead as soon as the call
		// returns.
		app.stopTask(BASE);
		assertFalse(first.isAlive());
		assertTrue(second.isAlive());
		assertEquals(1, app.tasks.size());
		assertSame(second, app.tasks.get(0).getSecond());

		app.stopTasks();
		assertFalse(second.isAlive());
		assertTrue(app.getTaskRunning().isEmpty());
	}

	@Test
	public void startTaskAddsNothingForUnknownOrUnmakeableClass() {
		app.startTask("net.solvitra.cpuburn.TaskMissing");
		// The class is abstract, so no instance can be made and no entry is added.
		app.startTask(UnmakeableTask.class.getName());
		assertTrue(app.tasks.isEmpty());
	}
}
