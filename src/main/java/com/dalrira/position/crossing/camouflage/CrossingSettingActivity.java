/*
 * Sets the bar title and the crossing_setting layout, then wires three rows. Shared apps and help
 * are plain starts, while history is started for a result. When history returns resultCode 123,
 * onActivityResult turns the returned coordinates and name into a CrossedLat extra and starts the
 * map screen by its action string.
 */
package com.dalrira.position.crossing.camouflage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrira.position.crossing.QKActivity;
import com.dalrira.position.crossing.R;

/**
 * Settings screen started from the main screen: its rows open the shared apps, the crossing
 * history and the help screen.
 */
public class CrossingSettingActivity extends QKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the title before setContentView works because the bar already exists once
        // super.onCreate has run.
        setActionBarTitle(getResources().getString(R.string.cy_setting));
        setContentView(R.layout.crossing_setting);

        findViewById(R.id.cy_shared_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CrossingSettingActivity.this, CrossingAppShareActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.cy_hostory_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CrossingSettingActivity.this, CrossingHistoryActivity.class);
                // Request code 0 is never checked; onActivityResult reacts only to the result
                // code.
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.cy_common_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CrossingSettingActivity.this, CrossingHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    // A history row's button returns 123 with "HistoryGPS" ("[lon,lat]") and "HistoryNAME": the
    // map screen crosses there when its "CrossedLat" carries the cy_setting marker.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 123 && data != null) {
            // Example: "[116.39,39.90]" loses its brackets and splits into [0] = "116.39" (lon)
            // and [1] = "39.90" (lat). HistoryGPS must be present and hold a comma, or this line
            // throws.
            String[] strGPS = data.getStringExtra("HistoryGPS").replace("[", "").replace("]", "").split(",");
            Intent intent = new Intent("android.settings.camouflage.QK_SELECT_MAP_POSITION_ACTIVITY");
            // Latitude comes first, then longitude, the name and the marker, e.g.
            // "39.90,116.39,<name>,cy_setting".
            intent.putExtra("CrossedLat", strGPS[1] + "," + strGPS[0] + "," + data.getStringExtra("HistoryNAME") + ",cy_setting");
            startActivity(intent);
        }
        // The superclass is called for every result, including the handled one.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
