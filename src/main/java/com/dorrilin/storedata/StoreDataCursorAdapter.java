/*
 * Binds stored data rows to a layout with date, percent, temp and memo texts and a checkbox
 * labelled with the first from column. Row views are cached in a ViewHolder, and each checkbox
 * click updates both the position array and the label map that getDelData returns.
 * setCheckBoxState switches checkbox visibility and redraws the list.
 */
package com.dorrilin.storedata;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorrilin.R;

import java.util.HashMap;

/**
 * Lists stored data rows with a checkbox each. Checked rows are tracked twice: by position in
 * checkBoxState and by label text in delData.
 */
public class StoreDataCursorAdapter extends SimpleCursorAdapter {

	Context context;
	String[] froms;
	int[] tos;
	Cursor cursor;
	private boolean mCheckBoxState = false;
	HashMap delData = new HashMap();
	boolean[] checkBoxState;

	ViewHolder viewHolder;

	public StoreDataCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		this.context = context;
		this.froms = from;
		this.tos = to;
		this.cursor = c;

		// Sized to the row count at construction, one tick per position.
		checkBoxState = new boolean[c.getCount()];

		Log.d("c.getCount()", c.getCount() + "");
	}

	/**
	 * Returns the live map rather than a copy, so clicks made later show up in it.
	 */
	public HashMap getDelData() {

		return delData;
	}

	/**
	 * froms must hold at least five column names: index 0 labels the checkbox, and indexes 1 to 4
	 * fill date, percent, temp and memo.
	 */
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;
		Log.d("v", v + "");
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.data_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.s_date = (TextView) view.findViewById(R.id.s_date);
			viewHolder.s_percent = (TextView) view
					.findViewById(R.id.s_percent);
			viewHolder.s_temp = (TextView) view.findViewById(R.id.s_temp);
			viewHolder.s_memo = (TextView) view.findViewById(R.id.s_memo);
			viewHolder.cb_storedata = (CheckBox) view
					.findViewById(R.id.cb_storedata);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		cursor.moveToPosition(position);

		viewHolder.s_date.setText(cursor
				.getString(cursor.getColumnIndex(froms[1])));
		viewHolder.s_percent.setText(cursor.getString(cursor
				.getColumnIndex(froms[2])));
		viewHolder.s_temp.setText(cursor.getString(cursor
				.getColumnIndex(froms[3])));
		viewHolder.s_memo.setText(cursor.getString(cursor
				.getColumnIndex(froms[4])));
		// The tick is restored from the position array on every bind, otherwise a recycled view
		// would keep the previous row's tick.
		viewHolder.cb_storedata.setChecked(checkBoxState[position]);
		viewHolder.cb_storedata.setText(cursor.getString(cursor
				.getColumnIndex(froms[0])));

		viewHolder.cb_storedata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {

					checkBoxState[position] = true;
					// Keyed by the checkbox label, so rows with the same label share one entry,
					// and unticking either of them removes it.
					delData.put(((CheckBox) v).getText().toString(), "true");

				} else {
					checkBoxState[position] = false;

					delData.remove(((CheckBox) v).getText().toString());

				}

			}
		});

		if (mCheckBoxState) {
			viewHolder.cb_storedata.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so rows do not shift when
			// edit mode changes.
			viewHolder.cb_storedata.setVisibility(View.INVISIBLE);
		}

		return view;

	}

	private class ViewHolder {
		TextView s_id;
		TextView s_date;
		TextView s_percent;
		TextView s_temp;
		TextView s_memo;
		CheckBox cb_storedata;

	}

	public void setCheckBoxState(boolean state) {
		mCheckBoxState = state;
		this.notifyDataSetChanged();

	}

}
