/*
 * Drives the measure screen under Robolectric against a stub meter that is paired before each test
 * with a reading of 12.5 at 21.3. The tests cover enabling Bluetooth, picking and dropping a
 * meter, failed and lost links, measuring, saving to data_list and sharing a screenshot. Each test
 * launches MainActivity through Start, and closeApp tears it down so the next test starts
 * disconnected. Readings and link changes come from BluetoothChatService's threads, so waits go
 * through Start.idleUntil or a Start.measure condition rather than a single idle.
 */
package com.dorrilin.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;
import com.dorrilin.stubs.Meter;
import com.dorrilin.stubs.Start;

import java.io.File;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentTest {

	private Meter meter;
	private ActivityController<? extends Activity> controller;
	private Activity main;

	@Before
	public void pairMeter() throws Exception {
		meter = Meter.pair(Start.METER_NAME, Start.METER_ADDRESS, Meter.BRIX_KEY);
		meter.setReading("12.5", "21.3");
	}

	private void launch() throws Exception {
		controller = Start.launch();
		main = controller.get();
	}

	@After
	public void closeApp() {
		// the fragment keeps the connection state in static fields: leave it disconnected
		controller.pause().stop().destroy();
		// Idling the main looper lets the state messages posted during teardown run before the
		// next test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String status() {
		return ((TextView) main.findViewById(R.id.now_status)).getText().toString();
	}

	private CircleDisplay ring() {
		return (CircleDisplay) main.findViewById(R.id.circleDisplay);
	}

	@Test
	public void bluetoothOffAsksToEnableIt() throws Exception {
		// With the adapter off at launch, the screen must ask for it with an ACTION_REQUEST_ENABLE
		// request for a result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		// consent sets the chat service up: Measure then says that no meter is connected
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		main.findViewById(R.id.bt_measure).performClick();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.not_connected)));
		assertFalse(main.isFinishing());

		// Refusing the same request ends the app: a toast first, then finish.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(main.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void pickedMeterConnectsAndMenuDisconnectsIt() throws Exception {
		launch();
		Start.connect(main);
		// Once connected, the status names the meter, the model title shows this meter's display
		// name, and both Measure and Save are enabled.
		assertEquals(main.getString(R.string.title_connected_to, Start.METER_NAME), status());
		assertEquals("Рефрактометр", ((TextView) main.findViewById(R.id.tv_title_model)).getText().toString());
		assertTrue(main.findViewById(R.id.bt_measure).isEnabled());
		assertTrue(main.findViewById(R.id.bt_save).isEnabled());
		assertEquals(main.getString(R.string.secure_disconnect),
				shadowOf(main).getOptionsMenu().findItem(R.id.secure_connect_scan).getTitle());

		// While connected, the same menu item disconnects. Idling lets the state change reach the
		// screen before the asserts run.
		shadowOf(main).clickMenuItem(R.id.secure_connect_scan);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.title_not_connected), status());
		assertFalse(main.findViewById(R.id.bt_measure).isEnabled());
		// Disconnecting brings main_imageView back and resets the item's title to connect.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_imageView).getVisibility());
		assertEquals(main.getString(R.string.secure_connect),
				shadowOf(main).getOptionsMenu().findItem(R.id.secure_connect_scan).getTitle());
	}

	@Test
	public void deviceListShowsPairedAndFoundDevices() throws Exception {
		launch();
		Activity list = Start.openDeviceList(main);
		assertTrue(list instanceof DeviceListActivity);
		// The scan starts discovery. The ACTION_FOUND broadcast then adds a second device after
		// the paired meter.
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CE");
		shadowOf(found).setName("SaltBt-0003");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();

		ListView devices = (ListView) list.findViewById(R.id.device_list);
		// There are two rows: the paired meter first, then the found device. Tapping row 1 returns
		// the found device's address.
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals(Start.METER_NAME + "\n" + Start.METER_ADDRESS, devices.getAdapter().getItem(0));
		devices.performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("00:11:22:AA:BB:CE", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void failedConnectLeavesTheScreenDisconnected() throws Exception {
		// the meter's socket closed: connecting to it fails
		meter.device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		launch();
		Start.pickMeter(main);
		// Connecting runs off the main thread, so the test idles until the failure has disabled
		// Measure.
		Start.idleUntil(() -> !main.findViewById(R.id.bt_measure).isEnabled());
		assertEquals(main.getString(R.string.title_not_connected), status());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_imageView).getVisibility());
	}

	@Test
	public void lostLinkGivesToastAndDisconnects() throws Exception {
		launch();
		Start.connect(main);
		// another meter paired in its place: this one's link ends
		Meter.pair("SaltBt-0002", "00:11:22:AA:BB:CD", Meter.SALT_KEY);
		// When the link drops, connectionLost posts its toast and falls back to listening. The
		// screen then shows it is not connected.
		Start.idleUntil(() -> !main.findViewById(R.id.bt_measure).isEnabled());
		assertEquals("Соединение с устройством потеряно", ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.title_not_connected), status());
	}

	@Test
	public void measureShowsReadingAndAirBlocksSaving() throws Exception {
		launch();
		Start.connect(main);
		TextView temp = (TextView) main.findViewById(R.id.tv_tempval);
		// Start.measure presses Measure and waits for the condition. The ring then holds the
		// reading 12.5 against a maximum of 55.
		Start.measure(main, () -> temp.getText().toString().equals("21.3 ℃"));
		assertEquals(12.5f, ring().value, 0f);
		assertEquals(55f, ring().maxValue, 0f);

		// An "Air" reading sets the ring to 0. Save then gives the not-saved toast and opens no
		// dialog, which the unchanged dialog count proves.
		meter.setReading("Air", "21.3");
		Start.measure(main, () -> "Air Status".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0f, ring().value, 0f);
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.bt_save).performClick();
		assertEquals("Данные не сохранены", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void saveWritesReadingWithMemo() throws Exception {
		launch();
		Start.connect(main);
		// Saving before any measurement is refused with the same toast.
		main.findViewById(R.id.bt_save).performClick();
		assertEquals("Данные не сохранены", ShadowToast.getTextOfLatestToast());

		TextView temp = (TextView) main.findViewById(R.id.tv_tempval);
		Start.measure(main, () -> temp.length() > 0);
		// The saved row keeps the reading's strings as they were read, the meter's name as model,
		// m_flg "1" and the memo typed into the save dialog.
		Start.save(main, "sweet");
		Cursor rows = new DatabaseHelper(main).getReadableDatabase()
				.rawQuery("select percent, temp, model, m_flg, m_memo from data_list", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("12.5", rows.getString(0));
		assertEquals("21.3", rows.getString(1));
		assertEquals(Start.METER_NAME, rows.getString(2));
		assertEquals("1", rows.getString(3));
		assertEquals("sweet", rows.getString(4));
	}

	@Test
	public void shareSavesScreenAndOpensChooser() throws Exception {
		launch();
		// Share writes capture.jpeg to external storage and starts a chooser that wraps an
		// ACTION_SEND carrying that file's Uri as EXTRA_STREAM.
		shadowOf(main).clickMenuItem(R.id.share);
		File capture = new File(Environment.getExternalStorageDirectory(), "capture.jpeg");
		assertTrue(capture.length() > 0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(capture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

}
