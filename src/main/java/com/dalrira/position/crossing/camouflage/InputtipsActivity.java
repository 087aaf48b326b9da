/*
 * Each text change trims the keyword and starts an asynchronous Inputtips query for it. The answer
 * arrives in onGetInputtips, which stores the tip list and rebuilds the list adapter from each
 * tip's name and district. An empty keyword clears the list by sending an empty list with code
 * 1000 through the same path. A tap looks up the stored tip at that position, builds a
 * LocationBean from its name and point, and finishes with it as the result.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dalrira.position.crossing.QKActivity;
import com.dalrira.position.crossing.R;
import com.dalrira.position.crossing.camouflage.util.LocationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地点搜索：输入关键字查询输入提示，点击一条提示，以 RESULT_OK 和 "AData"（LocationBean）返回地图界面。
 */
public class InputtipsActivity extends QKActivity implements TextWatcher, Inputtips.InputtipsListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "InputtipsActivity";

    private ListView mInputListView;

    /**
     * This list must stay in the same order as the adapter's rows, because onItemClick indexes it
     * by row position. Both are replaced together in onGetInputtips.
     */
    private List<Tip> mTipList = new ArrayList<Tip>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputtip);
        setActionBarTitle(getString(R.string.search_for_a_look));
        EditText keywordText = (EditText) findViewById(R.id.input_edittext);
        keywordText.addTextChangedListener(this);
        mInputListView = (ListView) findViewById(R.id.inputlist);
        mInputListView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String keyword = s.toString().trim();
        if (keyword.length() == 0) {
            // 1000 is the only code onGetInputtips accepts, so this empty list takes the normal
            // path and empties the adapter.
            onGetInputtips(new ArrayList<Tip>(), 1000);
            return;
        }
        // A new Inputtips object is made on every change, with this activity as its listener.
        Inputtips inputTips = new Inputtips(this, new InputtipsQuery(keyword, ""));
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // On any other code the list on screen and mTipList are left as they were.
        if (rCode != 1000) {
            Log.e(TAG, "onGetInputtips rCode = " + rCode);
            return;
        }
        mTipList = tipList;
        List<HashMap<String, String>> listString = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < tipList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", tipList.get(i).getName());
            map.put("address", tipList.get(i).getDistrict());
            listString.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, listString, R.layout.item_layout,
                new String[]{"name", "address"}, new int[]{R.id.poi_field_id, R.id.poi_value_id});
        mInputListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps straight to mTipList, since the adapter's rows were built from
        // that list in the same order.
        Tip tip = mTipList.get(position);
        LocationBean bean = new LocationBean();
        bean.setTitle(tip.getName());
        bean.setLat(tip.getPoint().getLatitude());
        bean.setLon(tip.getPoint().getLongitude());
        Intent intent = new Intent();
        // The caller reads the chosen place under the "AData" key.
        intent.putExtra("AData", bean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
