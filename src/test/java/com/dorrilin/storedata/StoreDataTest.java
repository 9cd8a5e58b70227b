/*
 * Saves three readings through the measure screen, two from one meter and one from another, and
 * then works on them through the stored-data screens. The screens covered are the model list with
 * ticking and deleting, a model's readings newest first, memo editing, deleting readings, the
 * graph and the spreadsheet export. Each activity is built from the intent its caller started, and
 * database counts check what really changed in data_list.
 */
package com.dorrilin.storedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilin.R;
import com.dorrilin.database.DatabaseHelper;
import com.dorrilin.graph.LineGraphActivity;
import com.dorrilin.stubs.Meter;
import com.dorrilin.stubs.Start;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 13, from the main menu, on readings that the measure screen saved. */
@RunWith(RobolectricTestRunner.class)
public class StoreDataTest {

	private static final String BRIX = Start.METER_NAME;
	private static final String SALT = "SaltBt-0002";

	private ActivityController<? extends Activity> controller;
	private Activity main;

	/**
	 * This leaves data_list with three rows over two models: BRIX has 12.5 and then 11.0, and SALT
	 * has 3.2.
	 */
	@Before
	public void saveReadingsOfTwoMeters() throws Exception {
		Meter brix = Meter.pair(BRIX, Start.METER_ADDRESS, Meter.BRIX_KEY);
		controller = Start.launch();
		main = controller.get();
		Start.connect(main);
		measureAndSave(brix, "12.5", "21.3", "first");
		measureAndSave(brix, "11.0", "20.0", "second");
		// The first meter is disconnected before the second is paired and connected.
		disconnect();

		Meter salt = Meter.pair(SALT, "00:11:22:AA:BB:CD", Meter.SALT_KEY);
		Start.connect(main);
		measureAndSave(salt, "3.2", "19.5", "salty");
		disconnect();
	}

	private void measureAndSave(Meter meter, String reading, String temp, String memo) throws Exception {
		meter.setReading(reading, temp);
		TextView shown = (TextView) main.findViewById(R.id.tv_tempval);
		// The wait ends once this reading's temperature is shown. Saving any earlier could store
		// the previous reading.
		Start.measure(main, () -> shown.getText().toString().equals(temp + " ℃"));
		Start.save(main, memo);
	}

	private void disconnect() {
		// While connected, this item disconnects; idling lets the state change land.
		shadowOf(main).clickMenuItem(R.id.secure_connect_scan);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void closeApp() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the model list the way the menu does, then idles so the list is filled before the
	 * caller reads its rows.
	 */
	private Activity modelList() {
		shadowOf(main).clickMenuItem(R.id.data_model_list);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DataModelListActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(DataModelListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the model's readings from the model list, as a tap does. */
	private StoreDataListActivity readings(String model) {
		Activity models = modelList();
		ListView list = (ListView) models.findViewById(R.id.data_model_list);
		// Taps the row whose model_item text matches the model. A model that is not listed leaves
		// no started intent, and the next lines then fail.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.model_item).equals(model)) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		Intent intent = shadowOf(models).getNextStartedActivity();
		assertEquals(model, intent.getStringExtra("m_model"));
		StoreDataListActivity activity = Robolectric.buildActivity(StoreDataListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The where text is appended as is; count("1") counts every row.
	 */
	private int count(String where) {
		Cursor c = new DatabaseHelper(main).getReadableDatabase().rawQuery("select count(*) from data_list where " + where, null);
		c.moveToFirst();
		return c.getInt(0);
	}

	/**
	 * Presses the dialog's positive button and idles so the work it triggers has run.
	 */
	private static void confirm(Object dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void modelListHasOneRowPerModelAndOpensItsReadings() {
		Activity models = modelList();
		ListView list = (ListView) models.findViewById(R.id.data_model_list);
		// There is one row per model, however many readings each has. SALT is listed before BRIX.
		assertEquals(2, list.getChildCount());
		assertEquals(SALT, text(list.getChildAt(0), R.id.model_item));
		assertEquals(BRIX, text(list.getChildAt(1), R.id.model_item));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(models).getNextStartedActivity();
		assertEquals(StoreDataListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BRIX, intent.getStringExtra("m_model"));
	}

	/** Presses delete with two models ticked and confirms both dialogs before the list redraws. */
	private static void deleteTwoTickedModels(Activity models) {
		int shown = ShadowDialog.getShownDialogs().size();
		models.findViewById(R.id.bt_delete).performClick();
		List<?> dialogs = ShadowDialog.getShownDialogs();
		// A single press on delete with two models ticked shows two dialogs. The first is
		// confirmed without idling, and confirm idles only after the second.
		assertEquals(shown + 2, dialogs.size());
		((AlertDialog) dialogs.get(shown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirm(dialogs.get(shown + 1));
	}

	@Test
	public void tickedModelsAreDeletedAfterConfirming() {
		Activity models = modelList();
		ListView list = (ListView) models.findViewById(R.id.data_model_list);
		// Edit mode shows the delete button and a checkbox on each row.
		shadowOf(models).clickMenuItem(R.id.data_Model_list_edit);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, models.findViewById(R.id.bt_delete).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.m_checkBox).getVisibility());

		models.findViewById(R.id.bt_delete).performClick();
		// Delete with nothing ticked gives a toast and no dialog.
		assertEquals("Выберите данные для удаления", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 0);
		deleteTwoTickedModels(models);
		// Deleting both models removes all three readings, and the list is left empty.
		assertEquals(0, count("1"));
		assertEquals(0, list.getAdapter().getCount());

		// Cancel leaves edit mode by making delete invisible, not gone.
		models.findViewById(R.id.bt_cancel).performClick();
		assertEquals(View.INVISIBLE, models.findViewById(R.id.bt_delete).getVisibility());
	}

	@Test
	public void ticksStayWithTheirModelsWhenTheListScrolls() {
		// Thirty more models take the list to 32 rows, too many for one screen, so rows must be
		// recycled as it scrolls.
		android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(main).getWritableDatabase();
		for (int i = 0; i < 30; i++) {
			db.execSQL("insert into data_list(percent, temp, m_date, model, m_flg, m_memo) values('1.0', '20.0', '', ?, '1', '')",
					new Object[] { "Model-" + i });
		}
		Activity models = modelList();
		ListView list = (ListView) models.findViewById(R.id.data_model_list);
		shadowOf(models).clickMenuItem(R.id.data_Model_list_edit);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Scrolling until position 20 is first pushes the ticked row 0 off screen. None of the
		// rows now shown may appear ticked just because it reuses that row's view.
		while (list.getFirstVisiblePosition() < 20) {
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// ticked() sees only the visible rows, so 0 here means the tick did not follow a recycled
		// view.
		assertEquals(0, ticked(list));

		// The position passed is the adapter position (first visible + 1), not the child index.
		list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
		String picked = text(list.getChildAt(1), R.id.model_item);
		assertEquals(1, ticked(list));
		deleteTwoTickedModels(models);
		// The first row was Model-29, so deleting it and the later pick takes 32 models down to
		// 30, and no visible row remains ticked.
		assertEquals(0, count("model in ('Model-29', '" + picked + "')"));
		assertEquals(30, list.getAdapter().getCount());
		assertEquals(0, ticked(list));
	}

	/**
	 * Counts checked boxes among the rows currently laid out, not across the whole adapter.
	 */
	private static int ticked(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((CheckBox) list.getChildAt(i).findViewById(R.id.m_checkBox)).isChecked()) n++;
		}
		return n;
	}

	@Test
	public void readingsOfAModelShowNewestFirst() {
		StoreDataListActivity readings = readings(BRIX);
		ListView list = (ListView) readings.findViewById(R.id.store_data_list);
		// BRIX has two readings. The newest, 11.0 saved with memo "second", comes first.
		assertEquals(2, list.getChildCount());
		View newest = list.getChildAt(0);
		assertEquals("11.0", text(newest, R.id.s_percent));
		assertEquals("20.0", text(newest, R.id.s_temp));
		assertEquals("second", text(newest, R.id.s_memo));
		// The saved date reads as yyyy/MM/dd HH:mm:ss.
		assertTrue(text(newest, R.id.s_date).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("12.5", text(list.getChildAt(1), R.id.s_percent));

		// The home button finishes the readings screen.
		shadowOf(readings).clickMenuItem(android.R.id.home);
		assertTrue(readings.isFinishing());
	}

	@Test
	public void editedMemoIsSavedAndListed() {
		StoreDataListActivity readings = readings(BRIX);
		ListView list = (ListView) readings.findViewById(R.id.store_data_list);
		// Row 1 is the older reading, memo "first". Tapping it starts the memo screen for a
		// result.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent request = shadowOf(readings).getNextStartedActivityForResult().intent;

		// cancel changes nothing
		Activity memo = Robolectric.buildActivity(StoreDataMemoActivity.class, request).setup().get();
		TextView text = (TextView) memo.findViewById(R.id.tv_store_memo);
		assertEquals("first", text.getText().toString());
		// Text typed before cancel must not reach the database; the count below still finds
		// "first".
		text.setText("dropped");
		memo.findViewById(R.id.bt_st_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(memo).getResultCode());
		assertEquals(1, count("m_memo = 'first'"));

		// A fresh memo screen is built from the same request, so it starts again from the stored
		// memo.
		memo = Robolectric.buildActivity(StoreDataMemoActivity.class, request).setup().get();
		((TextView) memo.findViewById(R.id.tv_store_memo)).setText("edited");
		memo.findViewById(R.id.bt_edit).performClick();
		assertTrue(memo.isFinishing());
		// The memo screen's result is handed back to the readings screen, which then reloads.
		shadowOf(readings).receiveResult(request, shadowOf(memo).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("m_memo = 'edited' and percent = '12.5'"));
		// The list is looked up again so the check reads the reloaded rows.
		list = (ListView) readings.findViewById(R.id.store_data_list);
		assertEquals("edited", text(list.getChildAt(1), R.id.s_memo));
	}

	@Test
	public void tickedReadingsAreDeletedAfterConfirming() {
		StoreDataListActivity readings = readings(BRIX);
		ListView list = (ListView) readings.findViewById(R.id.store_data_list);
		shadowOf(readings).clickMenuItem(R.id.store_data_list_edit);
		shadowOf(Looper.getMainLooper()).idle();
		// Edit mode shows bt_sDelte. Pressing it with nothing ticked gives exactly one toast and
		// no dialog.
		assertEquals(View.VISIBLE, readings.findViewById(R.id.bt_sDelte).getVisibility());

		int toasts = ShadowToast.shownToastCount();
		readings.findViewById(R.id.bt_sDelte).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// Ticks the newest reading, 11.0, so only that row is deleted once the dialog is
		// confirmed.
		list.getChildAt(0).findViewById(R.id.cb_storedata).performClick();
		readings.findViewById(R.id.bt_sDelte).performClick();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(0, count("percent = '11.0'"));
		assertEquals(1, count("percent = '12.5'"));
		list = (ListView) readings.findViewById(R.id.store_data_list);
		assertEquals(1, list.getChildCount());
		assertEquals("12.5", text(list.getChildAt(0), R.id.s_percent));

		readings.findViewById(R.id.bt_sCancel).performClick();
		// Cancel hides delete as GONE, while the row checkboxes become INVISIBLE.
		assertEquals(View.GONE, readings.findViewById(R.id.bt_sDelte).getVisibility());
		assertEquals(View.INVISIBLE, ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_storedata)).getVisibility());
	}

	@Test
	public void graphGetsThePercentValues() throws Exception {
		StoreDataListActivity readings = readings(BRIX);
		readings.findViewById(R.id.bt_graph).performClick();
		Intent intent = shadowOf(readings).getNextStartedActivity();
		// The graph gets the percents in list order, newest first, each with an f suffix.
		assertEquals(Arrays.asList("11.0f", "12.5f"), intent.getStringArrayListExtra("dataArray"));

		Activity graph = Robolectric.buildActivity(LineGraphActivity.class, intent).setup().get();
		View view = ((android.view.ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
		// The view's values field is read by reflection to confirm that the parsed floats match
		// the extra.
		java.lang.reflect.Field values = view.getClass().getDeclaredField("values");
		values.setAccessible(true);
		assertTrue(Arrays.equals(new float[] {11.0f, 12.5f}, (float[]) values.get(view)));
	}

	@Test
	public void exportWritesOneSpreadsheetRowPerReading() throws Exception {
		StoreDataListActivity readings = readings(BRIX);
		shadowOf(readings).clickMenuItem(R.id.excel_export);
		confirm(ShadowDialog.getLatestDialog());

		// The export writes /sdcard/HMExport/<model>_*.xls, and exactly one such file must exist.
		File[] files = new File("/sdcard/HMExport/").listFiles((dir, name) -> name.startsWith(BRIX + "_") && name.endsWith(".xls"));
		assertEquals(1, files.length);
		try {
			Workbook book = Workbook.getWorkbook(files[0]);
			Sheet sheet = book.getSheet(0);
			// There is one row per reading and no header row: row 0 is the newest, and columns 1,
			// 2 and 3 hold percent, temperature and memo.
			assertEquals(2, sheet.getRows());
			assertEquals("11.0", sheet.getCell(1, 0).getContents());
			assertEquals("20.0", sheet.getCell(2, 0).getContents());
			assertEquals("second", sheet.getCell(3, 0).getContents());
			assertEquals("first", sheet.getCell(3, 1).getContents());
			book.close();
			// A dialog is still showing after the export has finished.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			files[0].delete();
			files[0].getParentFile().delete(); // only when empty
		}
	}

}
