/*
 * Shows the connect-Wi-Fi step on the same next-step layout the introduction uses, and opens
 * AfterWifiConfigDeviceAddActivity on Next. DevConfigActivity inherits this behaviour and changes
 * only the step text.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.widget.TextView;

import com.taltalia.bell.app.BaseActivity;
import com.simaran.smartvdp.R;

/**
 * Android 8 and later: the user joins the door bell's Wi-Fi, then fills in the device.
 */
public class HandleConnectWifiActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_next_step;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_step)).setText(R.string.OT_Step_Connect_Wifi);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_next).setOnClickListener(v ->
                startActivity(new Intent(this, AfterWifiConfigDeviceAddActivity.class)));
    }
}
