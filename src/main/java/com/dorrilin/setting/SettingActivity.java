/*
 * Shows the settings screen by inflating its layout in onCreate and adds no behaviour of its own.
 */
package com.dorrilin.setting;

import android.app.Activity;
import android.os.Bundle;

import com.dorrilin.R;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

	}

}
