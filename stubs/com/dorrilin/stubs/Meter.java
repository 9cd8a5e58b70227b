/*
 * Stand-in for the Bluetooth meter, a device that cannot be had here. It runs on Robolectric's
 * Bluetooth shadows, which hand every caller the same RFCOMM socket: the meter serves the socket
 * that the app connects to. On each "^KEY START\n" the app sends, it answers with one frame:
 * 0x02, a JSON object with string values for its reading key and "Temp Value(C)", 0x03. The
 * reading is whatever setReading was given, "Air" and "Hi Range" included. When the app closes
 * the socket, the meter ends the link and waits on a new socket, so that it can be connected
 * again. One meter is paired at a time: pairing another one replaces it.
 */
package com.dorrilin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class Meter implements Runnable {

	public static final String BRIX_KEY = "Брикс (%)";
	public static final String SALT_KEY = "Salt Value(%)";
	private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static volatile Meter paired;

	public final BluetoothDevice device;
	private final String readingKey;
	private BluetoothSocket socket;
	private volatile String reading;
	private volatile String temp;

	private Meter(BluetoothDevice device, String readingKey) {
		this.device = device;
		this.readingKey = readingKey;
	}

	/**
	 * Switches Bluetooth on and pairs a meter with this name (a model prefix ending in "Bt", then
	 * a serial), this address and this reading key, in place of any meter paired before.
	 */
	public static Meter pair(String name, String address, String readingKey) throws IOException {
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		adapter.setBondedDevices(Collections.singleton(device));

		Meter meter = new Meter(device, readingKey);
		synchronized (Meter.class) {
			paired = meter;
			meter.newSocket();
		}
		Thread thread = new Thread(meter, "meter " + name);
		thread.setDaemon(true);
		thread.start();
		return meter;
	}

	/** What the next measurement answers: the reading ("Air", "Hi Range" or a number) and the temperature. */
	public void setReading(String reading, String temp) {
		this.reading = reading;
		this.temp = temp;
	}

	/** The socket that the app gets next; the last one was closed and can't connect again. */
	private void newSocket() throws IOException {
		ShadowBluetoothDevice.reset();
		socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
	}

	/** Serves one socket after another, on a thread that lives as long as each link, as the socket's pipes need. */
	@Override
	public void run() {
		try {
			while (true) {
				serve(socket);
				synchronized (Meter.class) {
					if (paired != this) return;
					newSocket();
				}
			}
		} catch (IOException | InterruptedException e) {
			// the meter is gone
		}
	}

	private void serve(BluetoothSocket socket) throws IOException, InterruptedException {
		InputStream fromApp = shadowOf(socket).getOutputStreamSink();
		OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		boolean linked = false;
		while (paired == this) {
			if (socket.isConnected()) {
				linked = true;
			} else if (linked) {
				break;
			}
			if (fromApp.available() == 0) {
				Thread.sleep(10);
				continue;
			}
			int b = fromApp.read();
			if (b != '\n') {
				line.write(b);
			} else if (line.toString("UTF-8").equals("^KEY START")) {
				line.reset();
				toApp.write(frame());
				toApp.flush();
			} else {
				line.reset();
			}
		}
		toApp.close();
	}

	@SuppressWarnings("unchecked")
	private byte[] frame() {
		JSONObject object = new JSONObject();
		object.put(readingKey, reading);
		object.put("Temp Value(C)", temp);
		byte[] json = object.toJSONString().getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[json.length + 2];
		frame[0] = 0x02;
		System.arraycopy(json, 0, frame, 1, json.length);
		frame[frame.length - 1] = 0x03;
		return frame;
	}

}
