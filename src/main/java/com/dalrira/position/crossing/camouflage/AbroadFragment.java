/*
 * Shows places outside one fixed state as a list, topped by a four-page banner that advances by
 * itself, and opens a position activity for a tapped entry. Rows come from the network database
 * helper when the database check passes and the helper counts rows; otherwise they come from the
 * content provider. initListData fills mListTopInfo, which prepareImageData then reads, so the two
 * must run in that order. The banner runs on mHandler: START posts UPDATE after 3 seconds, UPDATE
 * moves the pager one page, and the pager's idle callback posts START again. RECORD copies the
 * selected page into mCount, which the handler and the banner click both read.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.icu.text.Collator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.CamouflageProvider.PositionInformationColumns;
import com.dalrira.position.crossing.camouflage.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AbroadFragment extends Fragment {
	private Context mContext = null;
	/**
	 * Banner entries built by getUris, each with id, title, gps and imageUrl; stays null unless
	 * the helper branch of initListData runs.
	 */
	List<Map<String, Object>> mListTopInfo;
	ImageView imageView;
	TextView textView;
	private ListView mListView;
	private Handler mHandler = null;
	private NetworkDatabaseHelper mNetworkDatabaseHelper;
	/**
	 * Result of Utils.checkDataBase, refreshed before each use; with CountQuery it picks the
	 * helper or the provider as the data source.
	 */
	private boolean mIsExistNetdatebase = false;
	private ViewPager mImageViewPager;
	/**
	 * Index of the pager page last selected or advanced to; since the pager cycles four views,
	 * mCount % 4 names the visible page.
	 */
	private int mCount = 0;
	private ImageView[] dots = new ImageView[4];
	private View bannerView;
	private ImageView dot0, dot1, dot2, dot3;
	private List<String> urlList;
	/**
	 * The four banner pages, reused cyclically by ImageViewPagerAdapter for every pager position.
	 */
	private List<View> mListViewSet = new ArrayList<View>();
	private int i = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		mNetworkDatabaseHelper = new NetworkDatabaseHelper(mContext);
		View view = inflater.inflate(R.layout.china_fragment, container, false);
		bannerView = inflater.inflate(R.layout.cross_viewpager, container, false);
		View imageText1 = inflater.inflate(R.layout.cross_abroad_text1, container, false);
		View imageText2 = inflater.inflate(R.layout.cross_abroad_text2, container, false);
		View imageText3 = inflater.inflate(R.layout.cross_abroad_text3, container, false);
		View imageText4 = inflater.inflate(R.layout.cross_abroad_text4, container, false);
		// A view created again on the same fragment replaces the four pages, not adds to them.
		mListViewSet.clear();
		mListViewSet.add(imageText1);
		mListViewSet.add(imageText2);
		mListViewSet.add(imageText3);
		mListViewSet.add(imageText4);
		mImageViewPager = (ViewPager) bannerView.findViewById(R.id.cross_image_viewpager);

		mListView = (ListView) view.findViewById(R.id.cross_list);
		RelativeLayout crossLayout = (RelativeLayout) bannerView.findViewById(R.id.cross_layout_viewpager);
		// The banner becomes a list header, so it needs AbsListView params; its height is 240dp
		// converted to pixels.
		crossLayout.setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 240.0f)));
		mListView.addHeaderView(crossLayout);
		mIsExistNetdatebase = Utils.checkDataBase();
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.ItemTitle);
				String title = (String) textView.getText();
				// Looks the id up again by the row's title; a title with no match gives 0.
				int positionId = queryPositionInformation(title);
				Intent intent = new Intent("android.settings.camouflage.QK_RANDOM_CROSSING_POSITION_ACTIVITY");
				intent.putExtra("id", positionId);
				intent.putExtra("here", false);
				startActivity(intent);
			}
		});
		
		// Negative codes drive the banner and 4 and 5 handle the progress dialog, so both sets
		// share one handler without clashing.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVT_PROGRESS_DLG_TIME_OUT:
					Log.e("", "EVT_PROGRESS_DLG_TIME_OUT");
					dismissDialog(sProgressDialog);
					Toast.makeText(mContext, mContext.getString(R.string.cross_netless_retry),
					Toast.LENGTH_SHORT).show();
					break;
				case EVT_PROGRESS_DLG_OK:
					Log.e("", "EVT_PROGRESS_DLG_OK");
					dismissDialog(sProgressDialog);
					
					initListData();
					initImageViewPager();
					break;
				case START:
					// START does not repeat itself; the next START comes from the pager reaching
					// IDLE after the page change that UPDATE causes.
					mHandler.sendEmptyMessageDelayed(UPDATE, 3000);
					break;
				case STOP:
					mHandler.removeMessages(UPDATE);
					break;
				case UPDATE:
					// For example, mCount 5 becomes 6, and page 6 shows view 6 % 4 = 2.
					mCount += 1;
					mImageViewPager.setCurrentItem(mCount);
					break;
				case RECORD:
					mCount = msg.arg1;
					break;
				}
			}
		};
		// Loads the list first so that mListTopInfo is ready for the banner; EVT_PROGRESS_DLG_OK
		// reloads both in the same order.
		initListData();
		initImageViewPager();
		return view;
	}

	@Override
	public void onResume() {
		mIsExistNetdatebase = Utils.checkDataBase();
		super.onResume();
		// The handler runs STOP before START, so a pending UPDATE is removed before a new one is
		// scheduled.
		mHandler.sendEmptyMessage(STOP);
		mHandler.sendEmptyMessage(START);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing both START and UPDATE stops the banner while the fragment is paused; onResume
		// starts it again.
		mHandler.removeMessages(START);
		mHandler.removeMessages(UPDATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dialog timeout of 30 seconds, plus the two dialog events handled by mHandler.
	 */
	private static final int PROGRESS_DLG_TIME_OUT = 30 * 1000;
	private static ProgressDialog sProgressDialog = null;
	private static final int EVT_PROGRESS_DLG_TIME_OUT = 4;
	private static final int EVT_PROGRESS_DLG_OK = 5;

	/**
	 * Any exception thrown by dismiss is swallowed, so a dialog that is already gone does not
	 * crash the caller.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A delay of 0 first calls onResume, which restarts the banner, then posts the event after
	 * delay milliseconds.
	 */
	private void sendMessage(int event, Handler handler, int delay) {
		if (delay == 0) {
			onResume();
		}
		Message message = handler.obtainMessage(event);
		handler.sendMessageDelayed(message, delay);
	}

	public void initListData() {
		Cursor c = null;
		mIsExistNetdatebase = Utils.checkDataBase();
		// The helper branch needs both a present database and at least one counted row; otherwise
		// the provider is queried.
		if (mIsExistNetdatebase && mNetworkDatabaseHelper.CountQuery() > 0) {
			String[] param = { "中国" };
			c = mNetworkDatabaseHelper.ExternalStateQuery(param);
			if (c != null) {
				List<Map<String, Object>> list = getData(c);
				final Collator myCollator = Collator.getInstance(Locale.CHINA);
				// Sorts by "info", which is state·area, using Chinese collation rather than plain
				// string order.
				Collections.sort(list, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> object1, Map<String, Object> object2) {
						String info1 = object1.get("info").toString();
						String info2 = object2.get("info").toString();
						return myCollator.compare(info1, info2);
					}
				});
				// The same cursor is read a second time; getUris moves to the first row itself,
				// and the cursor is closed only after both passes.
				mListTopInfo= getUris(c);
				mListView.setAdapter(new MyListAdpter(mContext, list));
				c.close();
			}
		} else {
			// Provider rows are filtered by state "!=" the fixed value and are not sorted, and
			// mListTopInfo is left unchanged here.
			String state = "中国";
			c = mContext.getContentResolver().query(PositionInformationColumns.CONTENT_URI,
					new String[] { PositionInformationColumns._ID, PositionInformationColumns.ID,
							PositionInformationColumns.NAME, PositionInformationColumns.STATE,
							PositionInformationColumns.AREA, PositionInformationColumns.ADDR,
							PositionInformationColumns.GPS, PositionInformationColumns.WIFI,
							PositionInformationColumns.GSM, PositionInformationColumns.CDMA,
							PositionInformationColumns.IMAGEURLS, PositionInformationColumns.TITLE,
							PositionInformationColumns.CONTENT },
					PositionInformationColumns.STATE + "!=?", new String[] { state }, null);
			if (c != null) {
				List<Map<String, Object>> list = getData(c);
				mListView.setAdapter(new MyListAdpter(mContext, list));
				c.close();
			}
		}
	}

	/**
	 * Dots must be found before the listener can select them, and pages are filled before the
	 * adapter shows them.
	 */
	public void initImageViewPager() {
		initDotImageView(bannerView);
		prepareImageData();
		setListener();
		ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(mListViewSet);
		mImageViewPager.setAdapter(adapter);
	}

	private void initDotImageView(View view) {
		dot0 = (ImageView) view.findViewById(R.id.dot1);
		dot1 = (ImageView) view.findViewById(R.id.dot2);
		dot2 = (ImageView) view.findViewById(R.id.dot3);
		dot3 = (ImageView) view.findViewById(R.id.dot4);
		dots[0] = dot0;
		dots[1] = dot1;
		dots[2] = dot2;
		dots[3] = dot3;
		// Highlights the first dot to match page 0, where the pager starts.
		dot0.setSelected(true);
	}

	class ImageViewPagerAdapter extends PagerAdapter {
		private List<View> mImageViewList;

		public ImageViewPagerAdapter(List<View> imageViewList) {
			mImageViewList = imageViewList;
		}

		@Override
		public int getCount() {
			// A near-endless count lets the banner scroll forward indefinitely; each position maps
			// to a view by position % 4.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViewList.get(position % mImageViewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions 1 and 5 share view 1, which may still be attached from a position not yet
			// destroyed; a view can have only one parent, so it is detached first.
			View view = mImageViewList.get(position % mImageViewList.size());
			ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(view);
			}
			container.addView(mImageViewList.get(position % mImageViewList.size()));
			return mImageViewList.get(position % mImageViewList.size());
		}
	}

	/**
	 * Fills at most four banner pages with a title and an image taken from mListTopInfo; a null
	 * list leaves the pages as inflated.
	 */
	private void prepareImageData() {
		urlList = new ArrayList<String>();
		if(mListTopInfo!=null){
			for(int k=0;k<mListTopInfo.size();k++){
				urlList.add(mListTopInfo.get(k).get("imageUrl").toString());
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).
				displayer(new RoundedBitmapDisplayer(50)).
				displayer(new FadeInBitmapDisplayer(100)).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			int size = mListTopInfo.size();
			// Only four pages exist, so extra entries are ignored.
			if(size>4) size=4;
			for ( i = 0; i < size; i++) {
				imageView = (ImageView) mListViewSet.get(i).findViewById(R.id.cross_image_text);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				textView = (TextView) mListViewSet.get(i).findViewById(R.id.top_cross_title);
				textView.setText(mListTopInfo.get(i).get("title").toString());
				ImageLoader.getInstance().displayImage(urlList.get(i), imageView, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap uses the page currently shown, mCount % 4, not the loop index;
						// with mCount 6 it opens entry 2.
						int id = Integer.parseInt(mListTopInfo.
								get(mCount%mListViewSet.size()).get("id").toString());
						QHStatAgent.onEvent(mContext, "abroadimageView"+mCount%mListViewSet.size());
						Intent intent = new Intent("android.settings.camouflage.QK_RANDOM_CROSSING_POSITION_ACTIVITY");
						intent.putExtra("id", id);
						intent.putExtra("here", false);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Turns each cursor row into a map of id (as a string), title from name, and info as
	 * state·area; an empty or null cursor gives an empty list.
	 */
	public List<Map<String, Object>> getData(Cursor c) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (c != null && c.moveToFirst()) {
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				String state = c.getString(c.getColumnIndexOrThrow("state"));
				String area = c.getString(c.getColumnIndexOrThrow("area"));
				map.put("id", "" + id);
				map.put("title", name);
				map.put("info", state + "·" + area);
				list.add(map);
			} while (c.moveToNext());
		}
		return list;
	}
	/**
	 * Keeps only rows whose toUser is "true" and takes the first URL of the comma-separated
	 * imageUrls, so "a,b" gives "a".
	 */
	private List<Map<String, Object>> getUris(Cursor c){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (c != null && c.moveToFirst()) {
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				String name = c.getString(c.getColumnIndexOrThrow("title"));
				String gps = c.getString(c.getColumnIndexOrThrow("GPS"));
				String toUser = c.getString(c.getColumnIndexOrThrow("toUser"));
				String imageUrl = c.getString(c.getColumnIndexOrThrow("imageUrls")).split(",")[0];
				if(toUser.equals("true")){
					map.put("id", "" + id);
					map.put("title", name);
					map.put("gps", gps);
					map.put("imageUrl", imageUrl);
					list.add(map);
				}
			} while (c.moveToNext());
		}
		return list;
	}

	public class MyListAdpter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;

		public MyListAdpter(Context context, List<Map<String, Object>> data) {
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView; the holder goes in the row's
		 * tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian = new Zujian();
			convertView = layoutInflater.inflate(R.layout.crossing_list_item, null);
			zujian.title = (TextView) convertView.findViewById(R.id.ItemTitle);
			zujian.info = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(zujian);
			zujian.id = Integer.parseInt(String.valueOf(data.get(position).get("id")));
			zujian.title.setText((String) data.get(position).get("title"));
			zujian.info.setText((String) data.get(position).get("info"));
			return convertView;
		}

		public final class Zujian {
			public int id;
			public TextView title;
			public TextView info;
		}
	}

	public static final int START = -1;
	public static final int STOP = -2;
	public static final int UPDATE = -3;
	public static final int RECORD = -4;

	private void setListener() {
		mImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Recording the landed page lets the next UPDATE continue from where the user
				// swiped.
				mHandler.sendMessage(Message.obtain(mHandler, RECORD, position, 0));
				// Page 9, for example, lights dot 9 % 4 = 1.
				int dotIndex = position % mListViewSet.size();
				for (int i = 0; i < dots.length; i++) {
					dots[i].setSelected(false);
				}
				dots[dotIndex].setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging cancels the pending advance so it does not fight the finger, and idle
				// schedules the next one.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					mHandler.sendEmptyMessage(STOP);
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					mHandler.sendEmptyMessage(START);
					break;
				}
			}
		});
	}

	/**
	 * Returns the _id of the first row matching the name, from the same source initListData uses,
	 * or 0 when nothing matches.
	 */
	private int queryPositionInformation(String name) {
		Cursor c = null;
		int id = 0;
		if (mIsExistNetdatebase && mNetworkDatabaseHelper.CountQuery() > 0) {
			String[] args = { name };
			if (mNetworkDatabaseHelper != null) {
				c = mNetworkDatabaseHelper.NameQuery(args);
			}
		} else {
			c = mContext.getContentResolver().query(PositionInformationColumns.CONTENT_URI,
					new String[] { PositionInformationColumns._ID, PositionInformationColumns.ID,
							PositionInformationColumns.NAME, PositionInformationColumns.STATE,
							PositionInformationColumns.AREA, PositionInformationColumns.ADDR,
							PositionInformationColumns.GPS, PositionInformationColumns.WIFI,
							PositionInformationColumns.GSM, PositionInformationColumns.CDMA,
							PositionInformationColumns.IMAGEURLS, PositionInformationColumns.TITLE,
							PositionInformationColumns.CONTENT },
					PositionInformationColumns.NAME + "=?", new String[] { name }, null);
		}
		// Only the first match counts, and the cursor is closed on both paths.
		if (c != null && c.moveToFirst()) {
			id = c.getInt(c.getColumnIndexOrThrow("_id"));
			c.close();
		} else {
			Log.i("", "query failure!");
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

}
