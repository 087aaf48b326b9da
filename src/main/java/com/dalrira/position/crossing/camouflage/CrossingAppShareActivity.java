/*
 * Lists installed non-system apps that have a launcher entry and request both coarse location and
 * network-state permissions, with one switch per app. Toggling a switch adds the app's package to,
 * or removes it from, a comma-joined list saved under "crossing_pkgname". onCreate loads that list
 * (or seeds it with four social packages), builds the blacklist and strips blacklisted names from
 * the saved list. onResume, which runs after onCreate, then rebuilds the rows, leaving out
 * blacklisted apps. The adapter reads the same saved string to decide each switch's state.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwitch;
import com.dalrira.position.crossing.QKActivity;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CrossingAppShareActivity extends QKActivity implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    private List<ListView> listViewList;
    private List<PackageInfo> listData;
    private MyAdpter myAdpter;
    private static final String TAG = "CrossingAppShare";

    /**
     * Filled in initAppData and read by querySharedApps. getBlackAppList returns a list that
     * always contains this app's own package.
     */
    private List<String> mBlackList;
    private Context mContext;
    /**
     * Stored as a string in which every package is preceded by a comma, such as ",a.b,c.d".
     * Membership is tested on ",name," against the string with a comma appended, so only whole
     * names count as present.
     */
    private String mPkg;

    private static final String CROSSAPP = "com.dalrira.position.crossing";
    private static final String WEIXINAME = "com.tencent.mm"; // 微信包名
    private static final String QQNAME = "com.tencent.mobileqq"; // QQ包名
    private static final String XINLANGWEIBONAME = "com.sina.weibo"; // 新浪微博包名
    private static final String MOMONAME = "com.immomo.momo"; // 陌陌包名

    private NetworkDatabaseHelper mNetworkDatabaseHelper;
    /**
     * Set in onCreate before initAppData; gates whether either list reader opens the network
     * database.
     */
    private boolean mIsExistNetdatebase = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getResources().getString(R.string.cy_shared_app1));

        setContentView(R.layout.crossing_shareapp_list);

        listView = (ListView) findViewById(R.id.time_machine_record_list);
        listView.setOnItemClickListener(this);

        mContext = CrossingAppShareActivity.this;
        // The caller gets 110 whenever this screen closes.
        setResult(110, null);

        // When no value comes back, the list is seeded with the four social packages below and
        // saved at once.
        mPkg = Utils.getStringValue(mContext, "crossing_pkgname");

        if (mPkg == null) {
            // Starts with a comma to match the leading-comma format mPkg relies on.
            mPkg = ",com.tencent.mm,com.tencent.mobileqq,com.sina.weibo,com.immomo.momo";
            Utils.putValue(mContext, "crossing_pkgname", mPkg);
        }

        mIsExistNetdatebase = Utils.checkDataBase();

        initAppData();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private void initAppData() { // 从已保存的共享包名中移除黑名单里的应用

        mBlackList = getBlackAppList();

        if (mBlackList != null) {
            for (int i = 0; i < mBlackList.size(); i++) {
                // With mPkg ",a,b" and b blacklisted, ",a,b," becomes ",a," and then ",a" once the
                // trailing comma is stripped. If the only entry ",a" is removed, the result is the
                // empty string.
                if ((mPkg + ",").contains("," + mBlackList.get(i) + ",")) {
                    Log.i(TAG, "mWhiteList.get(i) = " + mBlackList.get(i));
                    mPkg = (mPkg + ",").replace("," + mBlackList.get(i) + ",", ",").replaceAll(",$", "");
                }
            }

            // Saves the result whether or not anything was removed.
            Utils.putValue(mContext, "crossing_pkgname", mPkg);

        }

    }

    private void initView() {
        listData = querySharedApps();

        if (listData != null) {
            prepareData();
            myAdpter = new MyAdpter(this, listData);
            listView.setAdapter(myAdpter);
        }

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the list reflects apps installed or removed meanwhile. When
        // nothing qualifies, the list is emptied.
        initView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void prepareData() {
        listViewList = new ArrayList<ListView>();

        listViewList.add(listView);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QkSwitch qkSwitch = (QkSwitch) view.findViewById(R.id.shareapp_switch);

        // Adding appends ",pkg", so ",a" becomes ",a,b" when b is clicked; the else branch removes
        // the name as in initAppData. position indexes listData, the same list the adapter shows.
        if (!(mPkg + ",").contains("," + listData.get(position).packageName + ",")) {
            mPkg = mPkg + "," + listData.get(position).packageName;

            qkSwitch.setChecked(true);
        } else if ((mPkg + ",").contains("," + listData.get(position).packageName + ",")) {

            mPkg = (mPkg + ",").replace("," + listData.get(position).packageName + ",", ",").replaceAll(",$", "");

            qkSwitch.setChecked(false);
        }

        Log.i(TAG, "mPkg = " + mPkg);

        // Each toggle is saved immediately, so nothing is lost when the screen closes.
        Utils.putValue(mContext, "crossing_pkgname", mPkg);

    }

    // 搜索手机中安装的应用实例
    private List<PackageInfo> querySharedApps() {

        // 找到设备上所有已经安装的应用实例，并带上其申请的权限
        List<PackageInfo> packageInfoList = this.getPackageManager().getInstalledPackages(
                PackageManager.GET_PERMISSIONS);
        // 存储最终的结果
        List<PackageInfo> apps = new ArrayList<PackageInfo>();

        // Packages with a launcher activity; an app must appear here to be listed.
        ArrayList<String> appList = getLauncherApp();

        // 遍历所有应用
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pak = packageInfoList.get(i);

            // Skips apps flagged as system and apps whose requestedPermissions array is null.
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 || pak.requestedPermissions == null) {
                // 系统应用或未申请权限的应用，跳过
            } else {

                List<String> permissionList = new ArrayList<String>();

                Collections.addAll(permissionList, pak.requestedPermissions);

                // All three conditions must hold, and blacklisted packages are then dropped as
                // well.
                if (permissionList.contains("android.permission.ACCESS_COARSE_LOCATION")
                        && permissionList.contains("android.permission.ACCESS_NETWORK_STATE")
                        && appList.contains(pak.packageName)) {
                    if (mBlackList == null) {
                        apps.add(pak);
                    } else {
                        if (!mBlackList.contains(pak.packageName)) {
                            apps.add(pak);
                        }

                    }

                }

            }

        }

        // The four constants sort to the front; the sort is stable, so each group keeps install
        // order. If the sort throws, the list is returned in install order.
        final List<String> social = Arrays.asList(MOMONAME, XINLANGWEIBONAME, QQNAME, WEIXINAME);
        try {
            // 将常用社交应用排在前面
            Collections.sort(apps, new Comparator<PackageInfo>() {
                @Override
                public int compare(PackageInfo object1, PackageInfo object2) {
                    // The arguments are reversed so social apps sort first: a social object1
                    // against a non-social object2 gives compare(false, true) = -1.
                    return Boolean.compare(social.contains(object2.packageName), social.contains(object1.packageName));
                }
            });
        } catch (Exception e) {
        }

        return apps;
    }

    /**
     * Returns true for updated system apps and for non-system apps. It returns false only for
     * system apps that have not been updated.
     */
    public boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads pkg_name from every row the network database returns for argument "0", then closes
     * both the cursor and the helper. It never returns null: when the database is absent, the list
     * holds only this app's own package.
     */
    private List<String> getBlackAppList() {
        String pkg;
        List<String> blackAppList = new ArrayList<String>();

        if (mIsExistNetdatebase) {
            mNetworkDatabaseHelper = new NetworkDatabaseHelper(mContext);

            String[] args = {
                "0"
            };

            Cursor c = mNetworkDatabaseHelper.appConfigTypeQuery(args);

            // moveToFirst is false on an empty cursor, so no row is read.
            if (c != null && c.moveToFirst()) {

                do {
                    pkg = c.getString(c.getColumnIndexOrThrow("pkg_name"));

                    blackAppList.add(pkg);
                } while (c.moveToNext());

            }
            if (c != null) {
                c.close();
            }
            mNetworkDatabaseHelper.close();

        }

        blackAppList.add(CROSSAPP);

        return blackAppList;
    }

    /**
     * Same query with argument "1". It returns null when the database is absent or yields no rows,
     * and otherwise a non-empty list. The cursor and helper are closed on both paths.
     */
    private List<String> getWhiteAppList() {
        String pkg;
        List<String> whiteAppList;

        if (mIsExistNetdatebase) {
            mNetworkDatabaseHelper = new NetworkDatabaseHelper(mContext);

            String[] args = {
                "1"
            };

            Cursor c = mNetworkDatabaseHelper.appConfigTypeQuery(args);

            if (c != null && c.moveToFirst()) {
                whiteAppList = new ArrayList<String>();

                do {
                    pkg = c.getString(c.getColumnIndexOrThrow("pkg_name"));

                    whiteAppList.add(pkg);
                } while (c.moveToNext());

                c.close();
                mNetworkDatabaseHelper.close();
                return whiteAppList;
            }
            if (c != null) {
                c.close();
            }
            mNetworkDatabaseHelper.close();

        }

        return null;
    }

    /**
     * Resolves every MAIN/LAUNCHER activity. A package with several launcher activities appears
     * more than once, which does not matter because callers only test membership with contains.
     */
    private ArrayList<String> getLauncherApp() {
        ArrayList<String> arrayList = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = this.getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : pkgAppsList) {
            String packageName = resolveInfo.activityInfo.packageName;

            arrayList.add(packageName);

        }

        return arrayList;
    }

    // 自定义适配器
    public class MyAdpter extends BaseAdapter {

        private List<PackageInfo> data;
        private LayoutInflater layoutInflater;

        public MyAdpter(Context context, List<PackageInfo> data) {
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
            // Row ids are just positions; they are stable only until listData is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Zujian zujian = null;
            // Inflates a row only when no recycled view is available, and caches the found views
            // in its tag.
            if (convertView == null) {
                zujian = new Zujian();

                convertView = layoutInflater.inflate(R.layout.crossing_shareapp_item, null);

                zujian.shareIcon = (ImageView) convertView.findViewById(R.id.sharedapp_icon);

                zujian.title = (TextView) convertView.findViewById(R.id.shareapp_title);

                zujian.status = (QkSwitch) convertView.findViewById(R.id.shareapp_switch);

                convertView.setTag(zujian);
            } else {
                zujian = (Zujian) convertView.getTag();
            }

            // 设置数据
            zujian.shareIcon.setBackground(data.get(position).applicationInfo.loadIcon(getPackageManager()));

            zujian.title.setText(data.get(position).applicationInfo.loadLabel(getPackageManager()).toString());

            String strPackName = data.get(position).packageName;
            // Uses the same comma-wrapped membership test as onItemClick. Setting the state on
            // every bind keeps a recycled row from showing its previous app's state.
            if (mPkg != null && (mPkg + ",").contains("," + strPackName + ",")) {
                zujian.status.setCheckedImmediately(true);
            } else {
                zujian.status.setCheckedImmediately(false);
            }
            // Stores the row position on the switch.
            zujian.status.setTag(position);

            return convertView;
        }

        // 列表项中控件的持有者
        public final class Zujian {
            public ImageView shareIcon;
            public TextView title;
            public QkSwitch status;

        }

    }

}
