/*
 * Drives ActivityMain under Robolectric and checks what a user sees and what the activity starts:
 * the toggle and status text, the options menu, the burning service and its threads, the return
 * from the settings, keep-screen-on and the About dialog. Every test works on the application's
 * shared task list, so the @After hook waits for each task to finish setting up and then stops
 * them all, leaving no thread running into the next test. startBurning is the common path:
 * clicking the toggle only records a service intent, so the test builds ServiceBurner from that
 * recorded intent itself and waits for its tasks before asserting.
 */
package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.solvitra.helper.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	/**
	 * The application Robolectric made for this test; its tasks list is the registry the
	 * activity's status and the assertions read.
	 */
	private final DanApplication app = (DanApplication) RuntimeEnvironment.getApplication();
	/**
	 * The same "settings" file the activity and service read, so values committed here before
	 * setup are the ones they use.
	 */
	private final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

	@After
	public void stopTasks() throws InterruptedException {
		// stopAll first waits for each task's run to make its handler, because stop() quits that
		// handler's looper.
		TaskThreads.stopAll(app);
	}

	private static String status(ActivityMain activity) {
		// The status text is refreshed from the main looper. Idling it for 250 ms of simulated
		// time runs any refresh due in that span before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	private static ToggleButton toggle(ActivityMain activity) {
		return (ToggleButton) activity.findViewById(R.id.toggleButtonStartStop);
	}

	/** Turns the toggle on and runs ServiceBurner with the intent that the activity sent. */
	private ServiceController<ServiceBurner> startBurning(ActivityMain activity) throws InterruptedException {
		// Under Robolectric, starting a service only records the intent, so the next line takes it
		// from the shadow.
		toggle(activity).performClick();
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(ServiceBurner.class.getName(), intent.getComponent().getClassName());
		ServiceController<ServiceBurner> service =
				Robolectric.buildService(ServiceBurner.class, intent).create().startCommand(0, 1);
		// Returns only once every started task has its run handler, so the isAlive checks and
		// later stops see running threads.
		TaskThreads.awaitStarted(app);
		return service;
	}

	// the launcher intent opens ActivityMain in DanApplication, which logged its start
	@Test
	public void launchShowsToggleStatusAndMenu() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), ".CPUBurn/log.txt");
		// The match only passes if the file holds exactly one line, made of digits, a space, the
		// start message and a newline.
		assertTrue(new String(Files.readAllBytes(log.toPath())).matches("\\d+ DanApplication process start\n"));

		// Resolving the package's launch intent proves the manifest makes ActivityMain the
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("net.solvitra.cpuburn");
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
		ActivityMain activity = controller.get();

		assertFalse(toggle(activity).isChecked());
		assertEquals("Background tasks:\n<none>", status(activity));
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The menu has exactly two items.
		assertEquals(2, menu.size());
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
		assertEquals("About", menu.findItem(R.id.menu_about).getTitle());

		// recreated (as on rotation), the old activity's status timer stops ticking
		controller.recreate();
		((TextView) activity.findViewById(R.id.textView1)).setText("");
		// activity still refers to the old instance. If its timer still ran, the 250 ms idle
		// inside status would write the task list back over the blank text.
		assertEquals("", status(activity));
	}

	// the toggle stores "Burn" and starts the service, which burns in the foreground
	@Test
	public void toggleOnStartsForegroundServiceWithThreads() throws InterruptedException {
		// With two threads stored, the status below lists TaskBurner twice.
		settings.edit().putInt("NumThreads", 2).commit();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ServiceController<ServiceBurner> service = startBurning(activity);

		assertTrue(settings.getBoolean("Burn", false));
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(R.drawable.ic_launcher, notification.icon);
		// FLAG_ONGOING_EVENT is tested as a bit, because other notification flags may also be set.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Background tasks:\nTaskBurner\nTaskBurner", status(activity));
		for (Pair<TaskBase,Thread> p : app.tasks) {
			assertTrue(p.getSecond().isAlive());
		}
	}

	// the toggle stores "Burn" false and stops the service, which ends its threads
	@Test
	public void toggleOffStopsServiceAndEndsThreads() throws InterruptedException {
		// Each task sleeps for 1000 ms per cycle here.
		settings.edit().putInt("SleepDuration", 1000).commit();
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ServiceController<ServiceBurner> service = startBurning(activity);
		// The threads are copied out first, because stopping a task removes its pair from
		// app.tasks.
		List<Thread> threads = new ArrayList<Thread>();
		for (Pair<TaskBase,Thread> p : app.tasks) {
			threads.add(p.getSecond());
		}

		toggle(activity).performClick();
		assertFalse(settings.getBoolean("Burn", true));
		assertEquals(ServiceBurner.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		// stopService is only recorded, so onDestroy runs here. The threads are dead right after
		// it returns, so destroy waits for them to end.
		service.destroy();
		for (Thread thread : threads) {
			assertFalse(thread.isAlive());
		}
		assertEquals("Background tasks:\n<none>", status(activity));
	}

	/** Opens the settings from the menu and comes back from them. */
	private static ActivityMain backFromSettings() {
		// Opening the settings is recorded as a start for result, and the next line reads that
		// request back.
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Sends back a cancelled result with no data. The restart test below passes with it, so
		// the restart does not need the settings to report a change.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		return activity;
	}

	// back from the settings, a running service is stopped and started again
	@Test
	public void backFromSettingsRestartsRunningService() {
		// Fakes the ActivityManager's running-services list, so the activity finds ServiceBurner
		// running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ServiceBurner.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
		ActivityMain activity = backFromSettings();

		// The toggle comes up checked because the service is listed as running.
		assertTrue(toggle(activity).isChecked());
		assertEquals(ServiceBurner.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(ServiceBurner.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backFromSettingsStartsNothingWhenServiceIsNotRunning() {
		// Nothing is listed as running here, so both the stopped-service queue and the
		// started-service queue stay empty.
		ActivityMain activity = backFromSettings();
		assertNull(shadowOf(activity).getNextStartedService());
		assertNull(shadowOf(activity).getNextStoppedService());
	}

	// each resume sets or clears keep-screen-on from the stored "ScreenOn"
	@Test
	public void screenOnSettingKeepsScreenOnAfterResume() {
		settings.edit().putBoolean("ScreenOn", true).commit();
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		int flags = controller.get().getWindow().getAttributes().flags;
		// The flag is set during setup because "ScreenOn" was stored before the activity was
		// created.
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		settings.edit().putBoolean("ScreenOn", false).commit();
		// Only storing false does not clear the flag. The activity reads the setting again on
		// resume, so pause and resume are needed.
		controller.pause().resume();
		flags = controller.get().getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// menu About shows the About dialog
	@Test
	public void aboutShowsDialogWithOkButton() {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		// The latest AlertDialog is taken to be the About dialog, because no other dialog is
		// opened in this test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("CPUBurn\nby Jane Doe\n\nRuns busyloops in the background.\n\n"
				+ "Use to drain the battery, or test thermal throttling.", shadowOf(dialog).getMessage());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}
}
