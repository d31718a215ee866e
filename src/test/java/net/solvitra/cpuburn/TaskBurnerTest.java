package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.time.Duration;

import net.solvitra.helper.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * SystemClock stands still under Robolectric until a test moves it, so a burner spins until the
 * test has moved the clock by the active duration. Its sleeps take real time.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskBurnerTest {

	private final DanApplication app = (DanApplication) RuntimeEnvironment.getApplication();

	@After
	public void stopTasks() throws InterruptedException {
		TaskThreads.stopAll(app);
	}

	private Pair<TaskBase,Thread> startBurner(int sleepduration, int activeduration) throws InterruptedException {
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putInt("SleepDuration", sleepduration).putInt("ActiveDuration", activeduration).commit();
		app.startTask("net.solvitra.cpuburn.TaskBurner", true);
		Pair<TaskBase,Thread> task = app.tasks.get(app.tasks.size() - 1);
		await(task.getSecond(), Thread.State.TIMED_WAITING);
		return task;
	}

	private static void await(Thread thread, Thread.State state) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (thread.getState() != state) {
			assertTrue("thread is " + thread.getState(), System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	/** Samples the thread's state for 100 ms: it must stay as given. */
	private static void assertStays(Thread thread, Thread.State state) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			assertEquals(state, thread.getState());
			Thread.sleep(10);
		}
	}

	private static void assertStopsWithinAChunk(Pair<TaskBase,Thread> task) throws InterruptedException {
		task.getFirst().stop();
		task.getSecond().join(1000);
		assertFalse(task.getSecond().isAlive());
	}

	// sleep, then spin, each for the time the settings give; stop() ends a long sleep soon
	@Test
	public void burnerSleepsAndSpinsAsSetAndStopsWithinAChunk() throws InterruptedException {
		Pair<TaskBase,Thread> burner = startBurner(200, 10000);
		await(burner.getSecond(), Thread.State.RUNNABLE);
		ShadowSystemClock.advanceBy(Duration.ofMillis(9999));
		assertStays(burner.getSecond(), Thread.State.RUNNABLE);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		await(burner.getSecond(), Thread.State.TIMED_WAITING);
		assertStays(burner.getSecond(), Thread.State.TIMED_WAITING);
		assertStopsWithinAChunk(burner);

		assertStopsWithinAChunk(startBurner(3000, 10));
	}
}
