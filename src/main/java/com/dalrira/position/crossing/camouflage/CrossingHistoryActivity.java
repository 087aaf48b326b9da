/*
 * Lists the positions recorded as already crossed and lets the user either pick one or clear them
 * all. onResume calls initView on every resume, which reads all rows through HasCrossedDBHelper
 * and shows either the empty-state layout or the list adapter. Tapping a row's button returns that
 * record's GPS and name to the caller with result code 123 and closes the activity. The action-bar
 * right button asks for confirmation, then deletes every crossed record, trims the
 * "crossing_here_id_str" preference and rebuilds the screen.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.position.crossing.QKActivity;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrossingHistoryActivity extends QKActivity {
	/**
	 * Backs the list and also handles every row button's clicks, finding the tapped record through
	 * the position stored in the button's tag.
	 */
	public class MyAdspter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Holder kept in each row view's tag so that recycled rows skip the findViewById lookups.
		 */
		public final class Zujian {
			public Button	status;
			public TextView	summary;
			public TextView	title;
		}
		private List<PositionInformation>	data;
		private LayoutInflater				layoutInflater;
		public MyAdspter(Context context, List<PositionInformation> data) {
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian = null;
			// A null convertView means a new row must be inflated and its holder built; otherwise
			// the holder is read back from the reused view's tag.
			if (convertView == null) {
				zujian = new Zujian();
				// 获得组件，实例化组件
				convertView = layoutInflater.inflate(R.layout.crossing_history_record_item, null);
				zujian.title = (TextView) convertView.findViewById(R.id.history_item_layout_title);
				zujian.summary = (TextView) convertView.findViewById(R.id.history_item_layout_summary);
				zujian.status = (Button) convertView.findViewById(R.id.history_item_btn);
				convertView.setTag(zujian);
			} else {
				zujian = (Zujian) convertView.getTag();
			}
			// 绑定数据
			zujian.title.setText(data.get(position).name.trim());
			// mIsCH is set once in onCreate, so every row gets the same summary visibility: hidden
			// unless the UI language is Chinese or English.
			if (!mIsCH) {
				zujian.summary.setVisibility(View.GONE);
			}
			// The count sits between two string resources, e.g. crossedCount 3 gives the
			// pass_through text, then "3", then the pass_time text.
			zujian.summary.setText(getString(R.string.pass_through) + data.get(position).crossedCount
				+ getString(R.string.pass_time));
			zujian.status.setOnClickListener(this);
			// The tag is rewritten on every bind, so a recycled button always points at the row it
			// currently shows.
			zujian.status.setTag(position);
			return convertView;
		}
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			switch (v.getId()) {
				case R.id.history_item_btn:
					Intent intent = new Intent();
					intent.putExtra("HistoryGPS", data.get(position).GPS);
					intent.putExtra("HistoryNAME", data.get(position).name);
					// The caller reads the "HistoryGPS" and "HistoryNAME" extras with result code
					// 123; finishing right away delivers them.
					CrossingHistoryActivity.this.setResult(123, intent);
					CrossingHistoryActivity.this.finish();
					break;
			}
		}
	}
	/**
	 * Whether this file exists decides whether name lookups go to NetworkDatabaseHelper or to the
	 * content provider.
	 */
	private static final String		DB_PATH	= "/data/data/com.dalrira.position.crossing/databases/setting_camouflag.db";
	private static final String		TAG		= "CrossingHistory";
	private List<ListView>			listViewList;
	private HasCrossedDBHelper		mHasCrossedDBHelper;
	private NetworkDatabaseHelper	mNetworkDatabaseHelper;
	private ListView				listView			= null;
	private boolean					mIsExistNetdatebase	= false;
	private boolean					mIsCH				= false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only asks for the activity to close, so the rest of onCreate still runs.
		if (ActivityManager.isUserAMonkey()) {
			finish();
		}
		setActionBarTitle(getResources().getString(R.string.cy_hostory_record));
		setContentView(R.layout.crossing_history_record);
		mIsCH = isChAndEn();
		// The empty-state layout stays hidden until initView finds no records.
		findViewById(R.id.time_machine_no_record_layout).setVisibility(View.GONE);
		mHasCrossedDBHelper = new HasCrossedDBHelper(this);
		// mNetworkDatabaseHelper is created only when the file exists, and
		// queryPositionInformation checks the same flag before using it.
		mIsExistNetdatebase = checkDataBase();
		if (mIsExistNetdatebase) {
			mNetworkDatabaseHelper = new NetworkDatabaseHelper(this);
		}
		listView = (ListView) findViewById(R.id.time_machine_record_list);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.e(TAG, "onPostCreate---savedInstanceState");
		setOnlyActionBarRightButtonIconVisible();
		setActionBarRightButtonIcon(R.drawable.cy_clear_history);
		// The negative button only dismisses the dialog; the positive button runs the clearing
		// steps.
		mRightButtonlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QKAlertDialog.Builder builder = new QKAlertDialog.Builder(CrossingHistoryActivity.this);
				builder.setTitle(getString(R.string.cy_clear_record));
				builder.setMessage(getString(R.string.cy_clear_record_summary));
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
				    }
				});
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton) {
					    // Records are deleted first so that the following onResume reruns initView
					    // on an empty table and switches to the empty-state layout.
					    deleteAllPositionInfor();
					    clearZuji();
					    onResume();
				    }
				});
				builder.show();
			}
		});
	}
	private void initView() {
		List<PositionInformation> records = queryAllPositionInformation();
		// queryAllPositionInformation returns null rather than an empty list when there are no
		// rows, so both cases are checked.
		if (records == null || records.size() == 0) {
			findViewById(R.id.time_machine_no_record_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.time_machine_record_layout).setVisibility(View.GONE);
			String hereIdList = Utils.getStringValue(CrossingHistoryActivity.this, "crossing_here_id_str");
			// The clear button is hidden only when Utils gives null for this key; once clearZuji
			// has written a value, even "", it stays visible.
			if (hereIdList == null) {
				setActionBarRightButtonVisibility(false);
			}
		} else {
			prepareData();
			listView.setAdapter(new MyAdspter(this, records));
		}
	}
	@Override
	protected void onResume() {
		// initView runs before super.onResume, so records added or cleared elsewhere appear
		// whenever the activity returns to the front.
		initView();
		super.onResume();
	}
	// 准备数据
	private void prepareData() {
		listViewList = new ArrayList<ListView>();
		listViewList.add(listView);
	}
	/**
	 * query all crossed PositionInformation records
	 */
	private List<PositionInformation> queryAllPositionInformation() {
		List<PositionInformation> list = null;
		// Each cursor row is copied field by field; getColumnIndexOrThrow throws
		// IllegalArgumentException if the helper's result lacks a named column.
		Cursor cursor = mHasCrossedDBHelper.selectAll();
		// A null or empty cursor yields null, and the cursor is closed on both paths.
		if (cursor != null && cursor.getCount() > 0) {
			// there has PositionInformation in database , then initialize the
			// list.
			list = new ArrayList<PositionInformation>();
			PositionInformation positionInfoBean;
			while (cursor.moveToNext()) {
				positionInfoBean = new PositionInformation();
				positionInfoBean.ID = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
				positionInfoBean.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				positionInfoBean.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
				positionInfoBean.area = cursor.getString(cursor.getColumnIndexOrThrow("area"));
				positionInfoBean.addr = cursor.getString(cursor.getColumnIndexOrThrow("addr"));
				positionInfoBean.GPS = cursor.getString(cursor.getColumnIndexOrThrow("GPS"));
				positionInfoBean.WIFI = cursor.getString(cursor.getColumnIndexOrThrow("WIFI"));
				positionInfoBean.GSM = cursor.getString(cursor.getColumnIndexOrThrow("GSM"));
				positionInfoBean.CDMA = cursor.getString(cursor.getColumnIndexOrThrow("CDMA"));
				positionInfoBean.imageUrls = cursor.getString(cursor
					.getColumnIndexOrThrow("imageUrls"));
				positionInfoBean.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				positionInfoBean.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
				positionInfoBean.crossedCount = cursor.getInt(cursor
					.getColumnIndexOrThrow("crossedCount"));
				positionInfoBean.crossedTime = cursor.getInt(cursor
					.getColumnIndexOrThrow("crossedTime"));
				list.add(positionInfoBean);
			}
			cursor.close();
		} else {
			Log.e("liwei", "query failure!");
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	public boolean checkDataBase() {
		File dbFile = new File(DB_PATH);
		return dbFile.exists();
	}
	/**
	 * @param name position name to look up
	 * @return the _id of the matching position, or 0 if none is found
	 */
	private int queryPositionInformation(String name) {
		// Only the first match's _id is used, and 0 is returned when the cursor is null or empty.
		int id = 0;
		Cursor cursor;
		if (mIsExistNetdatebase) {
			String[] selectionArgs = {
				name
			};
			// Both branches filter on the name, bound as a selection argument rather than joined
			// into the SQL.
			cursor = mNetworkDatabaseHelper.NameQuery(selectionArgs);
		} else {
			// use content provider query
			cursor = getContentResolver().query(CamouflageProvider.PositionInformationColumns.CONTENT_URI,
				new String[] {
					"_id", "ID", "name", "state", "area", "addr", "GPS", "WIFI", "GSM", "CDMA",
					"imageUrls", "title", "content"
				}, "name=?", new String[] {
					name
				}, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
		} else {
			Log.i(TAG, "query failure!");
		}
		return id;
	}
	private boolean deleteAllPositionInfor() {
		mHasCrossedDBHelper.deleteAllCrossedInfor();
		return true;
	}
	/**
	 * 清除足迹
	 */
	private void clearZuji() {
		// The "crossing_exit" value decides how the stored comma-separated id list is trimmed.
		// With 0, the list is cleared to "". With 1, only one entry is kept: "a,b,c" becomes "c"
		// and "a,b" becomes "b". A single entry, or any other exit value, leaves the list
		// unchanged.
		int exit = Utils.getIntValue(CrossingHistoryActivity.this, "crossing_exit");
		if (0 == exit) {
			Utils.putValue(CrossingHistoryActivity.this, "crossing_here_id_str", "");
		} else if (1 == exit) {
			String hereIdList = Utils.getStringValue(CrossingHistoryActivity.this, "crossing_here_id_str");
			if (hereIdList != null) {
				String[] hereIDs = hereIdList.split(",");
				if (hereIDs.length >= 3) {
					Utils.putValue(CrossingHistoryActivity.this, "crossing_here_id_str", hereIDs[2]);
				} else if (hereIDs.length == 2) {
					Utils.putValue(CrossingHistoryActivity.this, "crossing_here_id_str", hereIDs[1]);
				}
			}
		}
	}
	private boolean isChAndEn() {
		Locale locale = getResources().getConfiguration().locale;
		String lang = locale.getLanguage();
		// Tests the language code with endsWith, so "zh" and "en" give true and "fr" gives false.
		return lang.endsWith("zh") || lang.endsWith("en");
	}
}
