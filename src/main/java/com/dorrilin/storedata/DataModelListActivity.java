/*
 * Shows the model list screen by inflating its layout in onCreate and adds no behaviour of its
 * own.
 */
package com.dorrilin.storedata;

import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;

import com.dorrilin.R;

public class DataModelListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_data_model_list);

	}

}
