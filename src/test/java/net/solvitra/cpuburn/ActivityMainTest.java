package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	// job 1: the launcher intent opens ActivityMain in DanApplication, which logged its start
	@Test
	public void launchShowsToggleStatusAndMenu() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), ".CPUBurn/log.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).matches("\\d+ DanApplication process start\n"));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.solvitra.cpuburn");
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getApplication() instanceof DanApplication);
		assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButtonStartStop)).isChecked());
		assertEquals("Background tasks:\n<none>",
				((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
		assertEquals("About", menu.findItem(R.id.menu_about).getTitle());
	}
}
