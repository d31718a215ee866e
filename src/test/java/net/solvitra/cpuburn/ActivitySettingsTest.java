/*
 * Checks ActivitySettings against the shared "settings" preferences: what its fields show, what
 * pausing stores, what the reset button does, and that an emptied number field keeps its stored
 * value. shown and stored put the five values into one string, in the same order: active, sleep,
 * threads, wake lock, screen on. That lets one comparison cover a whole screen or the whole file.
 */
package net.solvitra.cpuburn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("settings", Context.MODE_PRIVATE);

	private static EditText field(ActivitySettings activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static CheckBox box(ActivitySettings activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	/** What the fields show, in the order active, sleep, threads, wake lock, screen on. */
	private static String shown(ActivitySettings activity) {
		return field(activity, R.id.editActiveDuration).getText() + " "
				+ field(activity, R.id.editSleepDuration).getText() + " "
				+ field(activity, R.id.editNumThreads).getText() + " "
				+ box(activity, R.id.checkBoxWakeock).isChecked() + " " + box(activity, R.id.checkScreenOn).isChecked();
	}

	private String stored() {
		// A missing number key reads as -1 here, so a value that was never stored cannot pass for
		// a default.
		return settings.getInt("ActiveDuration", -1) + " " + settings.getInt("SleepDuration", -1) + " "
				+ settings.getInt("NumThreads", -1) + " " + settings.getBoolean("WakeLock", false) + " "
				+ settings.getBoolean("ScreenOn", false);
	}

	// the menu opens the settings, which show, store and reset the values
	@Test
	public void settingsShowStoreAndReset() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The settings are opened for a result with request code 1.
		assertEquals(1, request.requestCode);
		assertEquals(ActivitySettings.class.getName(), request.intent.getComponent().getClassName());

		ActivityController<ActivitySettings> controller =
				Robolectric.buildActivity(ActivitySettings.class, request.intent).setup();
		ActivitySettings activity = controller.get();
		// With nothing stored yet, the fields show the defaults 10, 10, 1, unchecked and
		// unchecked.
		assertEquals("10 10 1 false false", shown(activity));

		field(activity, R.id.editActiveDuration).setText("20");
		field(activity, R.id.editSleepDuration).setText("30");
		field(activity, R.id.editNumThreads).setText("4");
		box(activity, R.id.checkBoxWakeock).setChecked(true);
		box(activity, R.id.checkScreenOn).setChecked(true);
		// The values are stored on pause. Before it, editing the fields changes nothing in the
		// file.
		controller.pause();
		assertEquals("20 30 4 true true", stored());

		controller.resume();
		// Reset writes the defaults to the file and also shows them in the fields, as the two
		// asserts check.
		activity.findViewById(R.id.buttonReset).performClick();
		assertEquals("10 10 1 false false", stored());
		assertEquals("10 10 1 false false", shown(activity));
	}

	@Test
	public void fieldWithNoNumberKeepsItsValue() {
		settings.edit().putInt("SleepDuration", 500).commit();
		ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
		// An empty field holds no number, so pausing leaves 500 in place and does not write 0 or a
		// default.
		field(controller.get(), R.id.editSleepDuration).setText("");
		controller.pause();
		assertEquals(500, settings.getInt("SleepDuration", 0));
	}
}
