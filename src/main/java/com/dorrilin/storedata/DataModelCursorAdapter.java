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

/**
 * Lists one model name per row. Each row has a checkbox that is shown only while the owner has
 * turned on edit mode through setCheckBoxState; its tick is kept by position in checkBoxState.
 */
public class DataModelCursorAdapter extends SimpleCursorAdapter {

	Context context;
	String[] froms;
	int[] tos;
	Cursor cursor;
	private boolean mCheckBoxState = false;
	boolean[] checkBoxState;

	public DataModelCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		this.context = context;
		this.froms = from;
		this.tos = to;
		this.cursor = c;

		// One slot per row position, so a recycled row shows its own position's tick.
		checkBoxState = new boolean[c.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		super.bindView(view, context, cursor);

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.data_model_list_item, null);
		}

		// getView reads the cursor given to the constructor directly, so it must be moved to the
		// requested row before any column is read.
		cursor.moveToPosition(position);
		Log.d("froms[0]",
				cursor.getString(cursor.getColumnIndex(froms[0])));
		TextView m_listitem = (TextView) view.findViewById(R.id.model_item);
		m_listitem.setText(cursor.getString(cursor.getColumnIndex(froms[0])));

		CheckBox m_checkBox = (CheckBox) view.findViewById(R.id.m_checkBox);
		m_checkBox.setChecked(checkBoxState[position]);
		// INVISIBLE rather than GONE keeps the checkbox's space, so row layout is the same in both
		// modes.
		if (mCheckBoxState) {
			m_checkBox.setVisibility(View.VISIBLE);
		} else {
			m_checkBox.setVisibility(View.INVISIBLE);
		}
		return view;

	}

	/**
	 * Redraws every row so the checkboxes appear or hide at once.
	 */
	public void setCheckBoxState(boolean state) {
		mCheckBoxState = state;
		this.notifyDataSetChanged();

	}

}
