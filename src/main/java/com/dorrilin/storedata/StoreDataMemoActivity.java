/*
 * Shows and edits the memo of the data_list row whose _id arrives as the "idx" extra. onCreate
 * loads the memo through getMemoData and getMemoQuery into the text view. The edit button writes
 * the view's text back with setMemoData and returns RESULT_OK so the list screen reloads, and
 * cancel finishes with no result set.
 */
package com.dorrilin.storedata;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;

public class StoreDataMemoActivity extends Activity {

	Cursor cursor;
	SQLiteDatabase db;
	DatabaseHelper helper;
	
	void getMemoData(){
		Intent intent = getIntent();
		String idx =intent.getStringExtra("idx");
		Log.d("idx(1)",idx);
		helper = new DatabaseHelper(getApplicationContext());
		db = helper.getWritableDatabase();

		Cursor memoCursor = getMemoQuery(idx);
		if(memoCursor != null){
			startManagingCursor(memoCursor);
			TextView tv = (TextView)findViewById(R.id.tv_store_memo);
			tv.setText(memoCursor.getString(1).toString());
		}
	}
	
	Cursor getMemoQuery(String index){
		
		// parseInt turns idx into an int before concatenation, so only a number reaches the SQL; a
		// non-numeric idx throws NumberFormatException.
		String sql = "select _id, m_memo from data_list where _id = " + Integer.parseInt(index);
		cursor = db.rawQuery(sql, null);
		if(cursor != null){
			int i = cursor.getCount();
			// Steps to the last row; with one matching row, that is the row getMemoData reads.
			for( int j=0 ; j < i ; j++ ){
				cursor.moveToNext();
			}
		}
		return cursor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storedata_memo);

		// Touches outside the window do not finish the activity, so it closes only through its two
		// buttons.
		setFinishOnTouchOutside(false);

		getMemoData();
		
		findViewById(R.id.bt_edit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setMemoData();
				// Set after the update, so StoreDataListActivity's onActivityResult sees RESULT_OK
				// and reloads.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		findViewById(R.id.bt_st_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void setMemoData(){
		
		Intent intent = getIntent();
		String idx = intent.getStringExtra("idx");
		TextView m_memo = (TextView)findViewById(R.id.tv_store_memo);
	
		helper = new DatabaseHelper(getApplicationContext());	
		db = helper.getWritableDatabase();
		// memo text is bound as an argument so quotes in it cannot break the statement
		String sql = "update data_list set m_memo = ? where _id = ?";
		Log.d("sql", sql);
		db.execSQL(sql, new Object[]{m_memo.getText().toString(), idx});
		db.close();
	}

}
