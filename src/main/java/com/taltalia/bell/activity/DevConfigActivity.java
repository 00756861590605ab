package com.taltalia.bell.activity;

import android.content.Intent;
import android.widget.TextView;

import com.taltalia.bell.app.BaseActivity;
import com.simaran.smartvdp.R;

/**
 * Before Android 8: the door bell's Wi-Fi is set up, then the device is filled in.
 */
public class DevConfigActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_next_step;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_step)).setText(R.string.OT_Step_Dev_Config);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_next).setOnClickListener(v ->
                startActivity(new Intent(this, AfterWifiConfigDeviceAddActivity.class)));
    }
}
