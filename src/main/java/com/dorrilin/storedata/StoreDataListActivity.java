/*
 * Lists the stored readings for the model named by the "m_model" intent extra, and lets the user
 * open a row's memo, select rows to delete, chart the percent values or export the rows to an .xls
 * file. getStoreData opens the database and runs storeDataQuery, which fills storeDataList and
 * percentList and returns the cursor behind the adapter. refreshList clears both lists and repeats
 * that path after a deletion or a saved memo edit. Edit mode is switched on from the menu and off
 * by the cancel button, and the delete button reads the selected _id keys from the adapter's
 * delData map. The adapter is static, so every instance of this activity shares it.
 */
package com.dorrilin.storedata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;
import com.dorrilin.database.StoreData;
import com.dorrilin.graph.LineGraphActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class StoreDataListActivity extends AppCompatActivity {

	DatabaseHelper helper;
	SQLiteDatabase db;
	Cursor cursor;

	/**
	 * One entry per row, holding the percent column with "f" appended; the graph button passes it
	 * to LineGraphActivity as "dataArray".
	 */
	ArrayList<String> percentList = new ArrayList<String>();
	StoreData storeData;
	ListView lv;
	
	/**
	 * Replaced on each getStoreData call; the delete and cancel handlers read its checkBoxState
	 * and delData.
	 */
	private static StoreDataCursorAdapter adapter;
	
	boolean checkBoxState[];
	boolean editMode = false;
	/**
	 * Matched in onActivityResult so that only returns from the memo screen trigger a reload.
	 */
	final int REQUEST_SET_EDIT = 0;
	/**
	 * Filled by storeDataQuery in cursor order and read by excelExport; refreshList clears it
	 * before it is refilled.
	 */
	ArrayList<StoreData> storeDataList = new ArrayList<StoreData>();

	public void alertDlg(String msg){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Status");
		dlg.setMessage(msg);
		dlg.setPositiveButton("\u041e\u043a", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});dlg.show();
	}

	/**
	 * Export runs only on YES. Any exception from excelExport is logged and shown as a toast and
	 * an alertDlg, while a successful export shows its own alertDlg from inside excelExport.
	 */
	public void alertDlgYN(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("\u042d\u043a\u0441\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0434\u0430\u043d\u043d\u044b\u0435 \u0432 \u0444\u0430\u0439\u043b Excel?");
		dlg.setMessage("\u0424\u0430\u0439\u043b \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d \u0432 \u043f\u0430\u043f\u043a\u0435 /HMExport");
		dlg.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					excelExport();
				} catch (Exception e) {
					Log.d("exception",""+e.toString());
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
					alertDlg("\u041e\u0448\u0438\u0431\u043a\u0430 \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0430 \u0444\u0430\u0439\u043b\u0430");
				}
			}
		});
		dlg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * delIdx holds _id strings and is final so the YES listener can capture it; nothing is deleted
	 * unless the user confirms.
	 */
	public void deleteStoreData(final ArrayList delIdx){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u0412\u0441\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 \u0431\u0443\u0434\u0443\u0442 \u0443\u0434\u0430\u043b\u0435\u043d\u044b.\n\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b, \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {	// delete the passed _id values
				deleteStoreDataQuery(delIdx);
				refreshList();
				// After the rows are gone, the adapter's selection flags are reset so no position
				// stays marked.
				Arrays.fill(adapter.checkBoxState, false);
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});builder.show();
	}
	
	/**
	 * Each call builds a new helper and writable database, runs one bound delete per _id and
	 * closes it; an empty list still opens and closes the database but deletes nothing.
	 */
	public void deleteStoreDataQuery(ArrayList<String> delIndex){	// index (idx)
		helper = new DatabaseHelper(this);
		db = helper.getWritableDatabase();

		for(int i=0; i< delIndex.size(); i++){
			Log.d("_id arr : ", delIndex.get(i));
			String sql = "delete from data_list where _id = ?";

			db.execSQL(sql, new Object[]{delIndex.get(i)});
		}
		db.close();
	}

	/**
	 * Writes one sheet with no header row: columns 0 to 3 hold date, percent, temp and memo, one
	 * row per entry of storeDataList. An empty list gives an empty sheet.
	 */
	public void excelExport() throws IOException,Exception {

		WritableWorkbook workbook = null;
		WritableSheet sheet;

		Intent intent = getIntent();
		// If the extra is absent, string concatenation puts "null" at the start of the file name.
		String m_model = intent.getStringExtra("m_model");
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HHmmss");
		String toDay = sdf.format(new Date(System.currentTimeMillis()));	//get a current date
		String path;

		// folder check
		File dir = new File("/sdcard/HMExport/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// For model "A1" the name is "A1_" followed by the yyMMdd HHmmss timestamp and ".xls",
		// keeping the pattern's space.
		path = "/sdcard/HMExport/"+m_model+"_"+toDay+".xls";

		workbook = Workbook.createWorkbook(new File(path));

		sheet = workbook.createSheet("Sheet",0);

		// Row j mirrors storeDataList index j, so the sheet keeps the query's newest-first order.
		for(int j=0;j<storeDataList.size();j++){

			sheet.addCell(new Label(0,j,storeDataList.get(j).getM_date()));
			sheet.addCell(new Label(1,j,storeDataList.get(j).getPercent()));
			sheet.addCell(new Label(2,j,storeDataList.get(j).getTemp()));
			sheet.addCell(new Label(3,j,storeDataList.get(j).getM_memo()));

		}

		// The workbook must be written before it is closed; an exception from either call goes to
		// the catch in alertDlgYN.
		workbook.write();
		workbook.close();
		alertDlg(path+"\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u043d\u043e");
	}
	
	/**
	 * Runs from onCreate and again on each refreshList. Each run opens a new database, builds a
	 * new adapter and appends to both lists, so callers must clear the lists first.
	 */
	public void getStoreData(){
		
		Intent intent = getIntent();
		String m_model =intent.getStringExtra("m_model");

		lv = (ListView)findViewById(R.id.store_data_list);

		helper = new DatabaseHelper(this);
		db = helper.getWritableDatabase();

		cursor = storeDataQuery(m_model);

		if(cursor != null){
			startManagingCursor(cursor);
			String from[] = { "_id", "m_date", "percent", "temp", "m_memo"};
			int to[] = {R.id.s_date,R.id.s_percent,R.id.s_temp};

			adapter = new StoreDataCursorAdapter(getApplicationContext(), R.layout.data_list_item, cursor, from, to);
			lv.setAdapter(adapter);
			
			checkBoxState = new boolean[lv.getCount()];
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The checkbox text is sent as "idx"; StoreDataMemoActivity parses it with
					// Integer.parseInt and uses it as the row's _id.
					CheckBox ck = (CheckBox) view.findViewById(R.id.cb_storedata);

					Intent intent = new Intent(getApplicationContext(),	StoreDataMemoActivity.class);
					intent.putExtra("idx",ck.getText().toString());
					startActivityForResult(intent,REQUEST_SET_EDIT);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("requestCode ",""+requestCode);
		Log.d("resultCode Code :",""+resultCode);
		switch (requestCode) {
		case REQUEST_SET_EDIT:
			// Only RESULT_OK reloads the list; the memo screen's cancel button finishes without
			// setting a result.
			if(resultCode==RESULT_OK){
				refreshList();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storedata_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		// Runs before the listeners below are attached, because their handlers use adapter.
		getStoreData();

		findViewById(R.id.bt_graph).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("arr Size",""+percentList.size());
				Intent i = new Intent(StoreDataListActivity.this,LineGraphActivity.class);
				i.putStringArrayListExtra("dataArray", percentList);
				startActivity(i);
			}
		});
		
		findViewById(R.id.bt_sCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editMode = false;
				adapter.setCheckBoxState(editMode);
				// Leaving edit mode drops any pending selection, so a later delete starts from
				// none.
				adapter.delData.clear();
				Arrays.fill(adapter.checkBoxState, false);
				findViewById(R.id.bt_sCancel).setVisibility(View.GONE);
				findViewById(R.id.bt_sDelte).setVisibility(View.GONE);
				findViewById(R.id.bt_graph).setVisibility(View.VISIBLE);
			}
		});
				
		findViewById(R.id.bt_sDelte).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keys are _id strings; the values are only logged.
				HashMap delData = adapter.getDelData();

				if(delData.size() == 0){
					Toast.makeText(StoreDataListActivity.this, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0437\u0430\u043f\u0438\u0441\u0438 \u0434\u043b\u044f \u0443\u0434\u0430\u043b\u0435\u043d\u0438\u044f", Toast.LENGTH_LONG).show();
				} else {
					ArrayList<String> delIdx = new ArrayList<String>();

					// The raw map is cast so its keys can be read as strings. HashMap order is
					// unspecified, which does not matter because each delete is independent.
					for(Map.Entry<String,String> entry : ((Map<String,String>) delData).entrySet()) {
						Log.d("key&val","key :" + entry.getKey() + " value :" + entry.getValue());
						delIdx.add(entry.getKey());
					}
					deleteStoreData(delIdx);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_storedata, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true marks the item as handled; unknown items are passed to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.store_data_list_edit:
				editMode = true;
				// Shows cancel and delete and hides graph; the cancel handler reverses exactly
				// these three changes.
				adapter.setCheckBoxState(editMode);
				findViewById(R.id.bt_sCancel).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_sDelte).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_graph).setVisibility(View.GONE);
				break;
			case R.id.excel_export:
				alertDlgYN();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * The rebuild is posted to the UI thread only when requery succeeds. It clears both lists
	 * before getStoreData refills them, so rows are not duplicated.
	 */
	public void refreshList(){
		if (cursor.requery()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					storeDataList.clear();
					percentList.clear();
					getStoreData();
				}
			});
		}
	}
	
	Cursor storeDataQuery(String m_model){

		// Newest _id first; percentList and storeDataList follow the same order.
		String sql = "select _id, m_date, percent, temp, m_memo from data_list where model = ? order by _id desc";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(m_model)});
		if(cursor != null){
			// The cursor starts before the first row, so moveToNext run count times visits each
			// row once, in order.
			int i = cursor.getCount();
			for( int j=0 ; j < i ; j++ ){
				cursor.moveToNext();

				storeData = new StoreData();
				storeData.setM_date(cursor.getString(1));
				storeData.setPercent(cursor.getString(2));
				storeData.setTemp(cursor.getString(3));
				storeData.setM_memo(cursor.getString(4));

				// This inserts at index j, which only equals appending when percentList starts
				// empty. For example, a percent of "42" becomes "42f".
				percentList.add(j, cursor.getString(2)+"f");

				storeDataList.add(storeData);		// used by excelExport()
			}
		}
		return cursor;
	}
}
