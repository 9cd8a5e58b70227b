package com.dorrilin.storedata;

import android.app.Activity;
import android.os.Bundle;

import com.dorrilin.R;

/**
 * Screen whose whole content comes from the activity_data_model_list layout.
 */
public class DataModelListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_data_model_list);

	}

}
