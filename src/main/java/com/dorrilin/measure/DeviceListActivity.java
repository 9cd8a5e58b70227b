/*
 * Fills one list with the bonded devices and then with each device that discovery reports, keeping
 * their addresses in a parallel list. A tap stops discovery and finishes with RESULT_OK and the
 * tapped row's address. The ACTION_FOUND receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the screen.
 */
package com.dorrilin.measure;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrilin.R;

import java.util.ArrayList;

/**
 * Lists the paired devices and, after a scan, the devices found. A tap returns the device's
 * address in EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesAdapter;
	/**
	 * Holds one address per adapter row in the same order, so a clicked row's position indexes its
	 * address.
	 */
	private final ArrayList<String> mAddresses = new ArrayList<String>();

	// Adds each device that a scan finds
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Discovery can report the same device more than once, or report one that is already
			// paired. The address check keeps each device to a single row.
			if (device != null && !mAddresses.contains(device.getAddress())) {
				addDevice(device);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Canceled is the default result, so leaving with back returns no address.
		setResult(Activity.RESULT_CANCELED);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(mDevicesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Discovery is stopped before finishing so that it does not keep running once a
				// device is chosen.
				mBtAdapter.cancelDiscovery();
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// Paired devices are added before any scan can run, so they always head the list.
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}

		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press restarts discovery instead of leaving the earlier run going.
				if (mBtAdapter.isDiscovering()) {
					mBtAdapter.cancelDiscovery();
				}
				mBtAdapter.startDiscovery();
			}
		});
	}

	private void addDevice(BluetoothDevice device) {
		mAddresses.add(device.getAddress());
		// The row text is the name, a newline, then the address; the tests compare rows against
		// exactly this form.
		mDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

}
