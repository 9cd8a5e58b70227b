/*
 * Shows one row per distinct model from the data_list table and lets the user either open a
 * model's stored data or tick models for deletion. getModelList queries the database, wraps the
 * cursor in a DataModelCursorAdapter and wires row clicks. It runs on every onStart and whenever
 * the menu becomes visible. The options menu turns on edit mode, which reveals the checkboxes and
 * the cancel and delete buttons. Delete asks for confirmation, removes each ticked model and then
 * requeries the shared cursor. The cursor field and the static adapter are shared by all these
 * steps, so getModelList must run before any of them.
 */
package com.dorrilin.storedata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;

import java.util.Arrays;

public class DataModelListFragment extends Fragment {

	SQLiteDatabase db;
	DatabaseHelper helper;
	Cursor cursor;
	boolean editMode = false;

	/**
	 * Static, so one adapter is shared by every instance of this fragment, and it is replaced on
	 * each getModelList call.
	 */
	private static DataModelCursorAdapter adapter;

	private void getModelList() {

		helper = new DatabaseHelper(getActivity());
		db = helper.getWritableDatabase();

		ListView listView = (ListView) getView()
				.findViewById(R.id.data_model_list);
		// modelListQueryData also stores this cursor in the cursor field, which deleteModel and
		// refreshList read later.
		Cursor cursor = modelListQueryData();

		Log.d("cursor CNT : ", cursor.getCount() + "");

		if (cursor != null) {
			// 액티비티는 커서를 제어할 수 없으므로 액티비티가 커서를 관리하도록 한다.
			getActivity().startManagingCursor(cursor);
			// CursorAdapter를 생성하고 리스트뷰에 연결한다.(커서에 있는 데이터를 읽어와서 어댑터를
			// 통해 리스트뷰와 바인딩)
			String[] from = { "model" };
			int[] to = { R.id.model_item };

			adapter = new DataModelCursorAdapter(getActivity(),
					R.layout.data_model_list_item, cursor, from, to);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// In edit mode a tap flips the row's checkbox and records it in the adapter's
					// position array, so the tick survives row recycling and deleteModel can find
					// it.
					if (editMode) {
						CheckBox check = (CheckBox) itemView
								.findViewById(R.id.m_checkBox);

						if (check.isChecked()) {
							check.setChecked(false);
						} else {
							check.setChecked(true);
						}
						adapter.checkBoxState[position] = check.isChecked();
					} else {
						// Column 1 is model in the query's select list, so the tapped model name
						// is passed on as the m_model extra.
						String m_model = ((Cursor) parent
								.getItemAtPosition(position)).getString(1)
								.toString();
						Log.d("m_postion : ", m_model);

						Intent intent = new Intent(getActivity(),
								StoreDataListActivity.class);
						intent.putExtra("m_model", m_model);
						startActivity(intent);
					}

				}
			});
		}

	}

	/**
	 * Reads ticks by position from the adapter and takes the model name from the shared cursor at
	 * that same position. Each ticked row gets its own confirmation dialog: for example, two
	 * ticked rows open two dialogs, and each YES deletes only its own model.
	 */
	public void deleteModel() {
		ListView listView = (ListView) getView()
				.findViewById(R.id.data_model_list);
		// Zero checked rows means nothing was chosen, so only a toast is shown.
		int checkedCount = 0;
		// Walks every row position, scrolled out of sight or not, with the tick the adapter keeps.
		for (int i = 0; i < listView.getCount(); i++) {
			if (adapter.checkBoxState[i]) {

				cursor.moveToPosition(i);
				final String m_model = cursor.getString(1);
				checkedCount++;

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Все выбранные данные будут удалены.\nВы уверены,  что хотите продолжить?");

				builder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Log.d("cursor : ", m_model);
								deleteModelQuery(m_model);
								refreshList();
								// Clears every tick after the requery so no old position stays
								// selected.
								Arrays.fill(adapter.checkBoxState, false);

							}
						});
				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();

			}

		}
		if (checkedCount == 0) {
			Toast.makeText(getActivity(), "Выберите данные для удаления",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Deletes all data_list rows with this model, binding the name through the placeholder rather
	 * than into the SQL text; it opens its own database and closes it when done.
	 */
	public void deleteModelQuery(String m_model) {

		helper = new DatabaseHelper(getActivity());
		db = helper.getWritableDatabase();
		String sql;

		Log.d("m_model", m_model);
		sql = "delete from data_list where model = ?";

		db.execSQL(sql, new Object[] { m_model });

		db.close();
	}

	/**
	 * Grouping by model yields one row per distinct model, sorted by _id descending. The loop
	 * steps the cursor onto the last row, and readers call moveToPosition before reading.
	 */
	Cursor modelListQueryData() {
		cursor = db
				.rawQuery(
						"select _id, model from data_list group by model order by _id desc",
						null);

		if (cursor != null) {
			int rowCount = cursor.getCount();
			for (int i = 0; i < rowCount; i++) {
				cursor.moveToNext();
			}
		}

		return cursor;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_data, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.fragment_data_model_list, container,
				false);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The edit item turns on edit mode and shows the checkboxes and both action buttons; any
		// other item goes only to the default handling.
		switch (item.getItemId()) {
		case R.id.data_Model_list_edit:
			editMode = true;
			adapter.setCheckBoxState(editMode);
			getView().findViewById(R.id.bt_cancel).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.bt_delete).setVisibility(
					View.VISIBLE);
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
		// The list is rebuilt on every start, before the buttons are wired, because their handlers
		// use the adapter it creates.
		getModelList();

		getView().findViewById(R.id.bt_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel undoes the edit item: it leaves edit mode and hides the
						// checkboxes and both buttons, while existing ticks are kept.
						editMode = false;
						adapter.setCheckBoxState(editMode);
						getView().findViewById(R.id.bt_cancel).setVisibility(
								View.INVISIBLE);
						getView().findViewById(R.id.bt_delete).setVisibility(
								View.INVISIBLE);

					}
				});

		getView().findViewById(R.id.bt_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteModel();
					}
				});

	}

	public void refreshList() {
		// requery re-runs the same query on the existing cursor, and only when it succeeds is the
		// adapter told to redraw, posted to the UI thread.
		if (cursor.requery()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Rebuilds the list each time the fragment's menu is made visible, in addition to the
		// rebuild in onStart.
		if (menuVisible) {
			getModelList();
		}
	}
}
