/*
 * Plain help screen: QKActivity's onCreate runs first, then the crossing help layout becomes the
 * content view.
 */
package com.dalrira.position.crossing.camouflage;

import android.os.Bundle;

import com.dalrira.position.crossing.QKActivity;
import com.dalrira.position.crossing.R;

public class CrossingHelpActivity extends QKActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crossing_help);
    }
}
