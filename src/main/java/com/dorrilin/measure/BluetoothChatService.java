package com.dorrilin.measure;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the link to the meter: connects to it over an RFCOMM socket, reads it on a thread of its
 * own and reports every read and state change to the Handler with MeasureFragment's message
 * numbers. The states are 0 none, 1 listening, 2 connecting and 3 connected.
 */
public class BluetoothChatService {

	private static final String TAG = "BluetoothChatService";

	// Serial port profile, which the meter speaks
	private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothChatService(Context context, Handler handler) {
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, "setState " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(MeasureFragment.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** Drops any connection and waits for the next connect. */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the device on a thread of its own.
	 * @param secure the secure (true) or the insecure (false) RFCOMM socket
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(MeasureFragment.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(MeasureFragment.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/** Sends the bytes to the meter; nothing is sent unless connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void connectionFailed(Thread thread) {
		if (thread != mConnectThread) return;
		mConnectThread = null;
		mHandler.obtainMessage(MeasureFragment.MESSAGE_CONNECT_FAIL).sendToTarget();
		start();
	}

	private synchronized void connectionLost(Thread thread) {
		if (thread != mConnectedThread) return;
		mConnectedThread = null;
		Message msg = mHandler.obtainMessage(MeasureFragment.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(MeasureFragment.TOAST, "Соединение с устройством потеряно");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SERIAL_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothChatService.this) {
				if (this != mConnectThread) {
					cancel();
					return;
				}
				connected(mSocket, mDevice);
			}
		}

		void cancel() {
			try {
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams not available", e);
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					int bytes = mIn.read(buffer);
					if (bytes < 0) throw new IOException("end of stream");
					// a buffer of its own for each read, as the handler reads it later
					mHandler.obtainMessage(MeasureFragment.MESSAGE_READ, bytes, -1, buffer.clone())
							.sendToTarget();
				} catch (IOException e) {
					Log.d(TAG, "disconnected: " + e.getMessage());
					connectionLost(this);
					break;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				mOut.flush();
				mHandler.obtainMessage(MeasureFragment.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

}
