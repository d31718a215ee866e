/*
 * Builds ServiceBurner directly from the stored "Burn", "NumThreads" and "WakeLock" values. It
 * checks the partial wake lock, how many threads each start command adds, and the sticky restart
 * with no intent. store commits all three values in one edit before the service is created. Each
 * test's threads are then stopped by the shared @After hook.
 */
package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceBurnerTest {

	private final DanApplication app = (DanApplication) RuntimeEnvironment.getApplication();

	@After
	public void stopTasks() throws InterruptedException {
		TaskThreads.stopAll(app);
	}

	private void store(boolean burn, int numthreads, boolean wakelock) {
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("Burn", burn)
				.putInt("NumThreads", numthreads).putBoolean("WakeLock", wakelock).commit();
	}

	private ServiceController<ServiceBurner> start() {
		return Robolectric.buildService(ServiceBurner.class, new Intent(app, ServiceBurner.class))
				.create().startCommand(0, 1);
	}

	// a partial wake lock is held while the service runs, and let go on destroy
	@Test
	public void wakeLockHeldWhileRunningAndReleasedOnDestroy() throws InterruptedException {
		store(true, 1, true);
		ServiceController<ServiceBurner> service = start();
		PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wl.isHeld());
		// mFlags is read by reflection to confirm the lock is a partial one.
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(wl, "mFlags"));

		// A second start command, then a wait, so destroy stops tasks whose runs are already set
		// up.
		service.startCommand(0, 2);
		TaskThreads.awaitStarted(app);
		service.destroy();
		assertFalse(wl.isHeld());
	}

	@Test
	public void noThreadsTakeNoWakeLock() {
		// Even with "WakeLock" true, zero threads means no lock is taken and no task is added.
		store(true, 0, true);
		start();
		assertNull(ShadowPowerManager.getLatestWakeLock());
		assertTrue(app.tasks.isEmpty());
	}

	@Test
	public void secondStartCommandAddsThreads() {
		store(true, 2, false);
		start().startCommand(0, 2);
		// Each start command adds NumThreads more tasks: 2 from the first plus 2 from the second
		// makes 4.
		assertEquals(4, app.getTaskRunning().size());
	}

	/** Starts the service as the system restarts a sticky one: with no intent. */
	private ServiceBurner restart() {
		ServiceBurner service = Robolectric.buildService(ServiceBurner.class).create().get();
		// With a null intent the service still returns START_STICKY and posts its foreground
		// notification.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		return service;
	}

	// restarted with no intent, the service burns only while "Burn" is stored true
	@Test
	public void stickyRestartStartsTasksWhenBurnIsTrue() {
		store(true, 1, false);
		restart();
		// With "Burn" true, the one stored thread is started.
		assertEquals(1, app.tasks.size());
	}

	@Test
	public void stickyRestartWithBurnFalseStartsNoTask() {
		store(false, 1, false);
		restart();
		// With "Burn" false, no task is started, although the service still runs in the
		// foreground.
		assertTrue(app.tasks.isEmpty());
	}
}
