/*
 * The app's start on Robolectric, its host here (no device or emulator is at hand). It pairs the
 * meter stand-in (Meter), launches the launcher activity that the manifest names and saves what
 * the screen shows as target/screen.png. Given -Dreading (and -Dtemp, -Dmemo), it goes on as a
 * user would: taps the logo, picks the meter, taps Measure and saves the reading with the memo,
 * then saves the screen again and prints the rows of data_list. Run it with the README's start
 * command. Its helpers also take the tests through the app.
 */
package com.dorrilin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static final String METER_NAME = "BrixBt-0001";
	public static final String METER_ADDRESS = "00:11:22:AA:BB:CC";

	@Test
	public void start() throws Exception {
		Meter meter = Meter.pair(METER_NAME, METER_ADDRESS, Meter.BRIX_KEY);
		Activity main = launch().get();
		screenshot(main, "target/screen.png");
		String reading = System.getProperty("reading");
		if (reading == null) return;

		meter.setReading(reading, System.getProperty("temp", "20.0"));
		connect(main);
		TextView temp = (TextView) main.findViewById(R.id.tv_tempval);
		measure(main, () -> temp.length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the ring's animation
		screenshot(main, "target/screen.png");

		save(main, System.getProperty("memo", ""));
		Cursor rows = new DatabaseHelper(main).getReadableDatabase().rawQuery("select * from data_list", null);
		while (rows.moveToNext()) {
			StringBuilder row = new StringBuilder("data_list:");
			for (int c = 0; c < rows.getColumnCount(); c++) {
				row.append(' ').append(rows.getColumnName(c)).append('=').append(rows.getString(c));
			}
			System.out.println(row);
		}
	}

	/** Launches the activity that the manifest names for the launcher. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Picks the paired meter as connect does and waits until it is connected. */
	public static void connect(Activity main) throws Exception {
		pickMeter(main);
		idleUntil(() -> main.findViewById(R.id.main_imageView).getVisibility() == View.GONE);
	}

	/** Taps the logo and picks the paired meter in the device list. */
	public static void pickMeter(Activity main) throws Exception {
		Activity list = openDeviceList(main);
		ListView devices = (ListView) list.findViewById(R.id.device_list);
		devices.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Taps the logo and opens the device list that it asks for. */
	public static Activity openDeviceList(Activity main) throws ClassNotFoundException {
		main.findViewById(R.id.logo_img).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
				.asSubclass(Activity.class), request).setup().get();
	}

	/** Taps Measure and waits until the reading shows. */
	public static void measure(Activity main, BooleanSupplier shown) throws InterruptedException {
		main.findViewById(R.id.bt_measure).performClick();
		idleUntil(shown);
	}

	/** Taps Save, writes the memo into the dialog and confirms it. */
	public static void save(Activity main, String memo) {
		main.findViewById(R.id.bt_save).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(memo);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	static void screenshot(Activity activity, String path) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + new File(path).getAbsolutePath());
	}

}
