package com.dorrilin.util;

import android.content.Context;

/**
 * Helpers for the screens, built with their Context.
 */
public class Utils {

	Context context;

	public Utils(Context context) {
		this.context = context;
	}

}
