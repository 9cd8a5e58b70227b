/*
 * Launches MainActivity under Robolectric with the stub meter paired. It checks that the measure
 * fragment and its ring are in place and that the menu holds the connect, share, data list and
 * settings items. It also checks that the settings item starts SettingActivity, and it builds that
 * activity from the started intent to read its title.
 */
package com.dorrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrilin.measure.MeasureFragment;
import com.dorrilin.setting.SettingActivity;
import com.dorrilin.stubs.Meter;
import com.dorrilin.stubs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsMeasureScreenAndMainMenu() throws Exception {
		// Both tests pair the stub meter before launching, as the other suites do.
		Meter.pair(Start.METER_NAME, Start.METER_ADDRESS, Meter.BRIX_KEY);
		MainActivity main = (MainActivity) Start.launch().get();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.measure_fragment) instanceof MeasureFragment);
		assertNotNull(main.findViewById(R.id.circleDisplay));
		Menu menu = shadowOf(main).getOptionsMenu();
		// With nothing connected, the connect item carries the secure_connect title.
		assertEquals(main.getString(R.string.secure_connect), menu.findItem(R.id.secure_connect_scan).getTitle());
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.data_model_list));
		assertNotNull(menu.findItem(R.id.setting));
	}

	@Test
	public void settingsItemOpensSettingsScreen() throws Exception {
		Meter.pair(Start.METER_NAME, Start.METER_ADDRESS, Meter.BRIX_KEY);
		Activity main = Start.launch().get();

		// clickMenuItem returns true because MainActivity handles the setting item itself.
		assertTrue(shadowOf(main).clickMenuItem(R.id.setting));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		Activity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// The first child of android.R.id.content is the layout's root, and that root's first
		// child is the title text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(setting.getString(R.string.setting), ((TextView) layout.getChildAt(0)).getText().toString());
	}

}
