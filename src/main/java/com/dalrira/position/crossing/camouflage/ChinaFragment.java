/*
 * Shows the list of domestic crossing positions under an auto-advancing banner, reading rows from
 * a downloaded network database when it has rows and from CamouflageProvider otherwise.
 * onCreateView builds the list header and banner, then wires one Handler that drives both the
 * carousel (START, STOP, UPDATE, RECORD) and the progress dialog (timeout, OK). It then either
 * shows a first-run consent dialog or calls loadNetData directly; the dialog's accept button calls
 * loadNetData later. When synchronisation finishes on an empty database, the OK message rebuilds
 * this list and banner and asks the second fragment in the activity to do the same. List taps and
 * banner taps both resolve a position id and start the crossing-position activity with it.
 */
package com.dalrira.position.crossing.camouflage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.icu.text.Collator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.example.providerdatas.MaskLocation;
import com.example.providerdatas.OnSynchroListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.sdk.report.QHStatAgent;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.widget.QkProgressView;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.ResUtil;
import com.dalrira.position.crossing.UserLicenseAndPolicy;
import com.dalrira.position.crossing.camouflage.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment whose view, Handler and dialogs are all created in onCreateView, so the lifecycle
 * methods below rely on onCreateView having run first.
 */
public class ChinaFragment extends Fragment {
	private static final String SHARED_PREFS_NAME = "com.dalrira.position.crossing_preferences";
	private static final String KEY_HINT_FLAG = "preferences_hint_flag";
	/**
	 * Static, so the reference is shared by every instance; each showCircularProgressDialog call
	 * replaces it and both Handler events dismiss whatever it holds.
	 */
	private static QKAlertDialog sProgressDialog = null;
	/**
	 * Delay in milliseconds (30 s) before the progress dialog gives up and a retry toast is shown.
	 */
	private static final int PROGRESS_DLG_TIME_OUT = 30000;
	private static final int EVT_PROGRESS_DLG_TIME_OUT = 4;
	private static final int EVT_PROGRESS_DLG_OK = 5;
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private ViewPager mImageViewPager;
	private ListView mListView;
	private Context mContext = null;
	private Handler mHandler = null;
	private NetworkDatabaseHelper mNetworkDatabaseHelper;
	private boolean mIsExistNetdatebase = false ;

	//此变量用来记录轮播当前的位置
	private int mCount = 0;
	/**
	 * Carousel message codes are negative so they never collide with the dialog codes 4 and 5 in
	 * the same Handler.
	 */
	public static final int START = -1;
	public static final int STOP = -2;
	public static final int UPDATE = -3;
	public static final int RECORD = -4;
	/**
	 * One indicator dot per banner page; index i is selected for page position i modulo 4.
	 */
	private ImageView dots[] = new ImageView[4];
	/**
	 * The four inflated banner pages; the pager adapter shows these views, and their count sets
	 * the modulus for dots and pages.
	 */
	private List<View> mListViewSet = new ArrayList<View>();
	ImageView imageView;
	TextView textView;
	private ImageView dot0;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private QKAlertDialog mSecurityDialog;
	private List<String> urlList;
	/**
	 * Loop index kept as a field, so the image-loading callbacks in prepareImageData read its
	 * value at callback time, not at the time they were created.
	 */
	private int i=0;
	/**
	 * Banner rows built by getUris; it stays null until the network-database branch of
	 * initListData has run.
	 */
	List<Map<String,Object>> mListTopInfo;
	/**
	 * Row count of the network database, captured before synchronisation starts and read again by
	 * the sync callback.
	 */
	long count =0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		mNetworkDatabaseHelper = new NetworkDatabaseHelper (mContext);
		// A stored exit flag of 1 with a saved latitude sends the user straight to the
		// map-position activity, passing that latitude along.
		int exitCrossing = Utils.getIntValue(mContext, "crossing_exit");
		if(1 == exitCrossing){
			Intent intent = new Intent("android.settings.camouflage.QK_SELECT_MAP_POSITION_ACTIVITY");
			String strLat = Utils.getStringValue(mContext, "crossed_lat");
			if(strLat != null){
				Log.i("cross",strLat);
				intent.putExtra("CrossedLat", strLat);
				startActivity(intent);
			}
		}
		View view = inflater.inflate(R.layout.china_fragment, container, false);
		View bannerView = inflater.inflate(R.layout.cross_viewpager, container, false);
		View imageText1 = inflater.inflate(R.layout.cross_image_text1,container,false);
		View imageText2 = inflater.inflate(R.layout.cross_image_text2,container,false);
		View imageText3 = inflater.inflate(R.layout.cross_image_text3,container,false);
		View imageText4 = inflater.inflate(R.layout.cross_image_text4,container,false);

		// Cleared first so a recreated view does not append a second set of four banner pages.
		mListViewSet.clear();
		mListViewSet.add(imageText1);
		mListViewSet.add(imageText2);
		mListViewSet.add(imageText3);
		mListViewSet.add(imageText4);

		mImageViewPager = (ViewPager)bannerView.findViewById(R.id.cross_image_viewpager);
		mListView = (ListView) view.findViewById(R.id.cross_list);
		final RelativeLayout crossLayout= (RelativeLayout) bannerView.findViewById(R.id.cross_layout_viewpager);
		// Header height is 240 dp converted to pixels; AbsListView params are needed because the
		// layout becomes a ListView header.
		crossLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 240)));

		// The header is added here, before initListData sets the adapter.
		mListView.addHeaderView(crossLayout);
		mIsExistNetdatebase = Utils.checkDataBase();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				TextView textView = (TextView) view.findViewById(R.id.ItemTitle);
				String title = (String) textView.getText();
				int positionId = queryPositionInformation(title);
				Intent intent = new Intent("android.settings.camouflage.QK_RANDOM_CROSSING_POSITION_ACTIVITY");
				intent.putExtra("id", positionId);
				intent.putExtra("here",false);
				startActivity(intent);
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Fires only if synchronisation never posted OK within 30 s, because the OK
					// path removes this message first.
					case EVT_PROGRESS_DLG_TIME_OUT:
						Log.i("cross", "EVT_PROGRESS_DLG_TIME_OUT");
						dismissDialog(sProgressDialog);
						Toast.makeText(mContext,
								mContext.getString(R.string.cross_netless_retry),
								Toast.LENGTH_SHORT).show();
						break;
					case EVT_PROGRESS_DLG_OK:
						Log.i("cross", "EVT_PROGRESS_DLG_OK");
						dismissDialog(sProgressDialog);
						// Reloads the list and banner now that the network database has rows.
						initListData();
						initImageViewPager(bannerView);
                        //数据库加载完成之后，abroad页面的imageviewPager重新加载
                        FragmentActivity fa = getActivity();
                        if(fa != null){
                            FragmentManager manager = fa.getSupportFragmentManager();
                            // Takes the fragment at index 1 of the manager's list and casts it to
                            // AbroadFragment so its banner is rebuilt from the same new data.
                            AbroadFragment abroadFragment = (AbroadFragment) manager.getFragments().get(1);
                            if(abroadFragment != null){
                                abroadFragment.initListData();
                                abroadFragment.initImageViewPager();
                            }
                        }
						break;
					case START:
						// Schedules one UPDATE 3 s later; the page change it causes ends in
						// SCROLL_STATE_IDLE, which sends START again, so the banner advances every
						// 3 s.
						mHandler.sendEmptyMessageDelayed(UPDATE, 3000);
						break;
					case STOP:
						mHandler.removeMessages(UPDATE);
						break;
					case UPDATE:
						mCount++;
						// mCount only grows; the adapter maps it onto the four pages modulo 4,
						// e.g. mCount 6 shows page 2.
						mImageViewPager.setCurrentItem(mCount);
						break;
					case RECORD:
						// Syncs mCount with the page the user swiped to, so the next UPDATE
						// continues from there.
						mCount = msg.arg1;
						break;
				}

			}
		};
		initListData();
        initImageViewPager(bannerView);
		// Returns true only when the consent dialog is shown; loading then waits for its accept
		// button.
		boolean bShow = showSecurityDialog(mContext);
        if(!bShow){
            loadNetData();
        }
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// (Re)starts the carousel's auto-advance; STOP first so only one UPDATE is ever pending.
		mHandler.sendEmptyMessage(STOP);
		mHandler.sendEmptyMessage(START);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing pending START and UPDATE halts the carousel while the fragment is not visible.
		mHandler.removeMessages(START);
		mHandler.removeMessages(UPDATE);
	}

	private void loadNetData(){
		if(mIsExistNetdatebase){
			// Snapshot taken before synchronisation; a non-zero count means the list is already
			// filled from the database.
			count = mNetworkDatabaseHelper.CountQuery();
		}

		MaskLocation mask = new MaskLocation(mContext,new Handler());
		mask.setOnSynchroListener(new OnSynchroListener(){

			@Override
			public void onInvalidRequest(String message) {
				Log.i("cross", "onInvalidRequest");
			}

			@Override
			public void onNoDatas(String message) {
				Log.i("cross", "onNoDatas");
			}

			@Override
			public void onLocationSynchroComplete() {

				Log.i("cross", "33333333333 onLocationSynchroComplete");
				// With rows already present no progress dialog was shown and nothing needs
				// reloading, so completion is ignored.
				if(mIsExistNetdatebase&&count!=0){
					return;
				}
				// The pending timeout is removed first so the retry toast cannot appear after a
				// successful load.
				mHandler.removeMessages(EVT_PROGRESS_DLG_TIME_OUT);
				sendMessage(EVT_PROGRESS_DLG_OK, mHandler, 0);
			}

		});
		mask.getLocationInfos();
		// The progress dialog and its 30 s timeout appear only when there is no local data to show
		// meanwhile.
		if(!mIsExistNetdatebase || count==0){
			showCircularProgressDialog();
			sendMessage(EVT_PROGRESS_DLG_TIME_OUT, mHandler, PROGRESS_DLG_TIME_OUT);
		}
	}

	private void showCircularProgressDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.progressview, null);
		QkProgressView progressview = (QkProgressView) view.findViewById(R.id.circle_progress);
		progressview.setType(1);
		progressview.start();
		// The new dialog replaces the static reference; it sits at the bottom, has no window
		// animation and ignores outside touches.
		sProgressDialog = new QKAlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create();
		sProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
		sProgressDialog.setCanceledOnTouchOutside(false);
		sProgressDialog.getWindow().setWindowAnimations(0);
		sProgressDialog.show();
	}

	@Override
	public void onDestroy(){
		if (mSecurityDialog != null) {
			mSecurityDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Any exception thrown by dismiss is ignored, and a null dialog is skipped.
	 */
	private void dismissDialog(Dialog dialog){
		if(dialog != null){
			try{
				dialog.dismiss();
			}catch(Exception e){
			}
		}
	}

	private void sendMessage(int event, Handler handler, int delay){
		// A zero delay first calls onResume, which sends STOP then START and so restarts the
		// carousel; only the sync-complete path passes zero.
		if(delay == 0){
			onResume();
		}
		Message message = handler.obtainMessage(event);
		handler.sendMessageDelayed(message, delay);
	}

	private void initListData(){
		Cursor c;
		// Checked again on every call because synchronisation may have created the database since
		// onCreateView.
		mIsExistNetdatebase = Utils.checkDataBase();
		if(mIsExistNetdatebase && mNetworkDatabaseHelper.CountQuery() > 0 ){
			String state = "中国";
			String[] param = {state};
			c = mNetworkDatabaseHelper.InternalStateQuery(param);
			if(c == null){
				return;
			}
			final List<Map<String, Object>> list=getData(c);
			// Rows are ordered by their "info" text (state·area) with a Chinese-locale collator.
			final Collator myCollator = Collator.getInstance(Locale.CHINA);
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					String str1 = o1.get("info").toString();
					String str2 = o2.get("info").toString();
					return myCollator.compare(str1, str2);
				}
			});
			// Walks the same cursor a second time, from moveToFirst, to collect banner rows; this
			// cursor must also carry toUser, GPS, title and imageUrls.
			mListTopInfo = getUris(c);
			mListView.setAdapter(new MyListAdpter(mContext, list));
			c.close();
			c = null;
		} else {
			// query data from provider
			String state = "中国";
			// The provider branch leaves mListTopInfo as it was, so on a first load the banner
			// falls back to the bundled drawables.
			c = mContext.getContentResolver().query(
					CamouflageProvider.PositionInformationColumns.CONTENT_URI,
					new String[]{
							"_id", "ID", "name", "state", "area", "addr", "GPS", "WIFI", "GSM", "CDMA",
							"imageUrls", "title", "content"}, "state=?",
					new String[]{state}, null);
			if(c == null){
				return;
			}
			final List<Map<String, Object>> list=getData(c);
			mListView.setAdapter(new MyListAdpter(mContext, list));
			c.close();
			c = null;
		}
	}

	//初始化viewPager
	private void initImageViewPager(View view) {
		//首先点点的设置
		initDotImageView(view);
		//开始准备数据
		prepareImageData();
		// Dots must be initialised before setListener, because its page callback indexes the dots
		// array.
		setListener();
		//ImageViewPager的Adapter
		ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(mListViewSet);
		mImageViewPager.setAdapter(adapter);
	}

	private void initDotImageView(View view) {
		dot0 = (ImageView)view.findViewById(R.id.dot1);
		dot1 = (ImageView)view.findViewById(R.id.dot2);
		dot2 = (ImageView)view.findViewById(R.id.dot3);
		dot3 = (ImageView)view.findViewById(R.id.dot4);

		dots[0] = dot0;
		dots[1] = dot1;
		dots[2] = dot2;
		dots[3] = dot3;
		// Page 0 is shown first, so its dot starts selected.
		dot0.setSelected(true);
	}

	/**
	 * Rebuilds urlList and imageViewList on every call; which branch runs depends only on whether
	 * mListTopInfo is null.
	 */
	private void prepareImageData() {
		urlList = new ArrayList<>();
		imageViewList = new ArrayList<>();
		if (mListTopInfo== null) {
			imageViewList.clear();
			int imageResIDs[] = getImageResIDs();
			for (int j = 0;j < imageResIDs.length;j++){
				ImageView iv = new ImageView(mContext);
				iv.setBackgroundResource(imageResIDs[j]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewList.add(iv);
			}
		} else {
			for (int k = 0; k < mListTopInfo.size(); k++) {
				urlList.add(mListTopInfo.get(k).get("imageUrl").toString());
			}
			// Each displayer call replaces the previous one, so the fade-in displayer set last is
			// the one used.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.displayer(new RoundedBitmapDisplayer(50))
					.displayer(new FadeInBitmapDisplayer(100))//设置淡入的动画效果并且指定执行动画的时间
					.cacheOnDisk(true)//启用外存缓存
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// At most four rows fill the four banner pages, e.g. six rows fill four pages and two
			// rows fill only pages 0 and 1.
			int size = mListTopInfo.size();
			if(size > 4){
				size = 4;
			}
			for(i = 0; i < size; i++){
				imageView = (ImageView) mListViewSet.get(i).findViewById(R.id.cross_image_text);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				textView = (TextView) mListViewSet.get(i).findViewById(R.id.top_cross_title);
				textView.setText(mListTopInfo.get(i).get("title").toString());
				imageViewList.add(imageView);
				ImageLoader.getInstance().displayImage(urlList.get(i), imageView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.i("cross", "onLoadingFailed"+i);
						// When the shared index i equals 4 at callback time, imageViewList is
						// replaced by four views backed by the bundled drawables.
						if(i == 4){
							imageViewList.clear();
							int imageResIDs[] = getImageResIDs();
							for (int j = 0; j < imageResIDs.length; j++) {
								ImageView iv = new ImageView(mContext);
								iv.setBackgroundResource(imageResIDs[j]);
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								imageViewList.add(iv);
							}
						}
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
						// The tapped row is the carousel position modulo imageViewList's size,
						// e.g. mCount 5 with four views opens row 1.
						int id = Integer.parseInt(mListTopInfo.get(mCount % imageViewList.size()).get("id").toString());
						QHStatAgent.onEvent(mContext,"chinaimageView"+mCount % imageViewList.size());
						Intent intent = new Intent("android.settings.camouflage.QK_RANDOM_CROSSING_POSITION_ACTIVITY");
						intent.putExtra("id", id);
						intent.putExtra("here",false);
						startActivity(intent);
					}
				});
			}
		}
	}
	private int[] getImageResIDs() {
		return  new int[]{R.drawable.china1,R.drawable.china2,R.drawable.china3,R.drawable.china4};
	}
	/**
	 * Turns every cursor row into a map with id (as a string), title (from name) and info
	 * ("state·area"); an empty cursor gives an empty list.
	 */
	public List<Map<String,Object>> getData(Cursor c){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();

		if(c != null){
			if(c.moveToFirst()){
				do{
					Map<String,Object> map=new HashMap<String,Object>();
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("name"));
					String state = c.getString(c.getColumnIndexOrThrow("state"));
					String area = c.getString(c.getColumnIndexOrThrow("area"));
					map.put("id", "" + id);
					map.put("title", name);
					map.put("info", state + "·" + area);
					list.add(map);
				}while(c.moveToNext());
			}
		}
		return list;
	}
	/**
	 * Keeps only rows whose toUser column is exactly "true", storing the first comma-separated
	 * entry of imageUrls, e.g. "a,b" gives "a".
	 */
	private List<Map<String,Object>> getUris(Cursor c){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		if(c != null){
			if(c.moveToFirst()){
				do{
					Map<String,Object> map=new HashMap<String,Object>();
					int id = c.getInt(c.getColumnIndexOrThrow("_id"));
					String name = c.getString(c.getColumnIndexOrThrow("title"));
					String gps = c.getString(c.getColumnIndexOrThrow("GPS"));
					String toUser = c.getString(c.getColumnIndexOrThrow("toUser"));
					String imageUrl = c.getString(c.getColumnIndexOrThrow("imageUrls")).split(",")[0];
					if(toUser.equals("true")){
						map.put("id", "" + id);
						map.put("title", name);
						map.put("gps",gps);
						map.put("imageUrl",imageUrl);
						list.add(map);
					}
				}while(c.moveToNext());
			}
		}
		return list;
	}

	/**
	 * Gives ViewPager a nearly endless page count and maps every position back onto the same few
	 * page views.
	 */
	class ImageViewPagerAdapter extends PagerAdapter {
		private List<View> mImageViewList;

		public ImageViewPagerAdapter(List<View> list) {
			mImageViewList = list;
		}

		@Override
		public int getCount() {
			// A huge count lets the pager keep moving forward; each position is reduced modulo the
			// list size.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem (ViewGroup container, int position, Object object) {
			// Removes the view that position modulo the list size resolves to, matching
			// instantiateItem.
			container.removeView(mImageViewList.get(position%mImageViewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object serves positions 1, 5, 9 and so on with four pages, so it may
			// still be attached elsewhere.
			View view = mImageViewList.get(position%mImageViewList.size());
			ViewParent vp = view.getParent();
			if(vp != null) {
				ViewGroup parent = (ViewGroup)vp;
				// Detaching first avoids the IllegalStateException that addView throws for a view
				// that already has a parent.
				parent.removeView(view);
			}
			container.addView(mImageViewList.get(position%mImageViewList.size()));
			return mImageViewList.get(position%mImageViewList.size());
		}
	}

	private void setListener(){
		mImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				//先改变指示点的颜色
				//然后去更新
				mHandler.sendMessage(Message.obtain(mHandler, RECORD, position, 0));
				int dotIndex = position % mListViewSet.size();
				for(int i = 0; i < dots.length; i++){
					dots[i].setSelected(false);
				}
				dots[dotIndex].setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Settling is ignored, so auto-advance resumes only once the page has come to rest.
				switch(state){
					case ViewPager.SCROLL_STATE_IDLE:
						mHandler.sendEmptyMessage(START);
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						// A drag cancels any pending UPDATE so the banner does not jump while the
						// user is swiping.
						mHandler.sendEmptyMessage(STOP);
						break;
				}
			}
		});
	}
	// 按名称查询位置的_id
	private int queryPositionInformation(String name) {
		// Looks up the _id of the first row whose name matches, from the same source initListData
		// used; it returns 0 when nothing matches.
		Cursor c = null;
		int retId = 0;
		if(mIsExistNetdatebase && mNetworkDatabaseHelper.CountQuery() > 0){
			String[] params = {name};
			if(mNetworkDatabaseHelper != null)
				c = mNetworkDatabaseHelper.NameQuery(params);
		}else{
			c = mContext.getContentResolver().query(
					CamouflageProvider.PositionInformationColumns.CONTENT_URI,
					new String[]{
							"_id", "ID", "name", "state", "area", "addr", "GPS", "WIFI", "GSM", "CDMA",
							"imageUrls", "title", "content"},
					"name=?", new String[]{name}, null);
		}
		if(c != null && c.moveToFirst()){
			retId = c.getInt(c.getColumnIndexOrThrow("_id"));
			c.close();
			c = null;
		}else{
			// The cursor is closed on this path too, including when it exists but is empty.
			Log.i("", "query failure!");
			if(c != null){
				c.close();
			}
		}
		return retId;
	}

	/**
	 * List adapter over the maps built by getData; each row shows title and info and keeps the
	 * numeric id in its tag holder.
	 */
	public class MyListAdpter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<Map<String, Object>> data;

		public final class Zujian{
			public TextView title;
			public TextView info;
			public int id;
		}

		public MyListAdpter(Context context, List<Map<String, Object>> data) {
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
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
			// Inflates a new row on each call instead of reusing convertView.
			Zujian zujian = new Zujian();
			View view = layoutInflater.inflate(R.layout.crossing_list_item, null);
			zujian.title = (TextView) view.findViewById(R.id.ItemTitle);
			zujian.info = (TextView) view.findViewById(R.id.ItemText);
			view.setTag(zujian);
			// The id is stored as a string in getData, so it is parsed back to an int here.
			zujian.id =  Integer.parseInt(String.valueOf(data.get(position).get("id")));
			zujian.title.setText((String)data.get(position).get("title"));
			zujian.info.setText((String)data.get(position).get("info"));
			return view;
		}
	}

	/**
	 * Shows the consent dialog only when every earlier check passes; any check that returns false
	 * lets onCreateView load data immediately.
	 */
	private boolean showSecurityDialog(Context context){
		String strMode = "0";
		String strCurMode = SystemProperties.get("persist.qiku.defaultmode","-1");
		Log.d("cross","strCurMode : " + strCurMode );
		// When the default-mode property is "0", the dialog is shown only if showExpressDialog
		// also allows it.
		if( strMode.equals(SystemProperties.get("persist.qiku.defaultmode","-1"))){
			if(showExpressDialog()){

			}else{
				return false;
			}
		}

		if(isSecSys()){
            return false;
		}

		int exitCrossing = Utils.getIntValue(mContext, "crossing_exit");
		if(1 == exitCrossing){
			return false;
		}

		SharedPreferences sp = mContext.getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		boolean isChecked = sp.getBoolean(KEY_HINT_FLAG, false);
		Log.d("cross","isChecked : " + isChecked );
		// A saved true flag means the user accepted before, so the dialog is skipped.
		if(isChecked ){
			return false;
		}
		String textString = getString(R.string.str_express_dialog_content);
		String aggreement = getString(R.string.str_dialog_user_license);
		String privacy_policy = getString(R.string.str_dialog_privacy_policy);
		SpannableStringBuilder spannableString = spannableString(textString,aggreement,privacy_policy);

		LayoutInflater inflater = LayoutInflater.from(context);
		int layoutId = ResUtil.getResIdByFullName("R.layout.security_hint_dialog");
		View securityView = inflater.inflate(layoutId,null);
		int textViewTitleId = ResUtil.getResIdByFullName("R.id.security_hint_dailog_title");
		TextView titleView = (TextView)securityView.findViewById(textViewTitleId);
		// LinkMovementMethod is what routes taps on the two clickable spans to their onClick.
		titleView.setMovementMethod(LinkMovementMethod.getInstance());
		titleView.setText(spannableString);
		mSecurityDialog = new QKAlertDialog.Builder(context)
				.setTitle(ResUtil.getStringByName("R.string.cross_security_hint_title"))
				.setIcon(0)
				.setView(securityView)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back finishes the activity, and returning true consumes every key so the
						// dialog never closes on its own.
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							getActivity().finish();
						}
						return true;
					}
				})
				.setNegativeButton(ResUtil.getStringByName("R.string.cancel"),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining ends the whole process, not just this screen.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setPositiveButton(ResUtil.getStringByName("R.string.cy_tongyi"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is saved before loading, so later launches skip the dialog.
						confirmSecurityDailog();
						loadNetData();
					}
				}).create();
		mSecurityDialog.setCanceledOnTouchOutside(false);
		if (!mSecurityDialog.isShowing()) {
			Log.d("cross","before bulider.show");
			mSecurityDialog.show();
		}
		return true;
	}

	private void confirmSecurityDailog(){
		SharedPreferences securityPreferences = mContext.getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = securityPreferences.edit();
		editor.putBoolean(KEY_HINT_FLAG,true);
		// commit writes synchronously, so the flag is stored before loadNetData starts.
		editor.commit();
	}

	public  boolean isSecSys(){
		// True only when the property is exactly "true"; it defaults to "false" when unset.
		return "true".equals(SystemProperties.get("ro.secure.system", "false"));
	}

	public  boolean showExpressDialog(){
		// Only the value 1 enables the dialog; an unset property reads as 0.
		int expressDialogFlag = SystemProperties.getInt("persist.qiku.express.dialog",0);

		boolean show = false;
		if(expressDialogFlag == 1){
			show = true;
		}
		return show;
	}

	/**
	 * Returns [start, end) of the first occurrence of key, e.g. "read A and B" with key "A" gives
	 * [5, 6].
	 */
	private int[] getIndex(String textString,String key){
		int indexs[] = new int[2];
		int start = textString.indexOf(key);
		int end = start+key.length();
		indexs[0] = start;
		indexs[1] = end;
		return indexs;
	}

	/**
	 * 设置声明内容和关键词颜色
	 * @param textString
	 * @param license_agreement
	 * @param privacy_policy
	 * @return
	 */
	private SpannableStringBuilder spannableString(String textString, String license_agreement, String privacy_policy) {
		SpannableStringBuilder spanStr = new SpannableStringBuilder();
		spanStr.append(textString);

		ForegroundColorSpan colorspan = new ForegroundColorSpan(Color.parseColor("#4599F7"));
		// Two separate color span objects are needed because setting the same span object again
		// moves it instead of adding a second range.
		ForegroundColorSpan colorspan2 = new ForegroundColorSpan(Color.parseColor("#4599F7"));
		int indexs1[] = getIndex(textString,license_agreement);
		int indexs2[] = getIndex(textString,privacy_policy);
		// EXCLUSIVE_INCLUSIVE makes text inserted right after a keyword take that keyword's
		// styling.
		spanStr.setSpan(new MyClickableSpan(UserLicenseAndPolicy.TYPE_LICENSE), indexs1[0], indexs1[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr.setSpan(colorspan, indexs1[0], indexs1[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		spanStr.setSpan(new MyClickableSpan(UserLicenseAndPolicy.TYPE_POLICY), indexs2[0], indexs2[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr.setSpan(colorspan2, indexs2[0], indexs2[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanStr;
	}

	/**
	 * Opens the license or the privacy policy, depending on the type it was built with, when its
	 * span is tapped.
	 */
	private class MyClickableSpan extends ClickableSpan {
		int mType;
		MyClickableSpan(int type) {
			mType = type;
		}

		@Override
		public void onClick(View view) {
			UserLicenseAndPolicy.viewLicenseOrPolicy(mContext,mType);
		}
	}

}
