package com.dorrilin.measure;

import android.app.Activity;
import android.content.Context;

import com.dorrilin.R;

/**
 * Knows the meter models: device_search gives a model's display name for the prefix of its
 * Bluetooth name. The table is the string arrays meter_prefixes and meter_names.
 */
public class Initialize {

	Context context;
	Activity activity;

	public Initialize(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * @param prefix the device name up to and including "Bt"
	 * @return the model's display name, or null for an unknown prefix
	 */
	public String device_search(String prefix) {
		String[] prefixes = context.getResources().getStringArray(R.array.meter_prefixes);
		String[] names = context.getResources().getStringArray(R.array.meter_names);
		for (int i = 0; i < prefixes.length; i++) {
			if (prefixes[i].equals(prefix)) {
				return names[i];
			}
		}
		return null;
	}

}
