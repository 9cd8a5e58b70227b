package com.dorrilin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorrilin.setting.SettingActivity;
import com.dorrilin.storedata.DataModelListActivity;

/**
 * The start: its layout activity_main holds the measure screen (MeasureFragment), which builds
 * the main menu. The menu's stored-data and settings items open their screens from here.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.data_model_list:
				startActivity(new Intent(this, DataModelListActivity.class));
				return true;
			case R.id.setting:
				startActivity(new Intent(this, SettingActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
