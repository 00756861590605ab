/*
 * Shows the introduction step on the shared next-step layout and, on Next, opens
 * AutoConnectWifiActivity with the device_type it was started with.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.widget.TextView;

import com.taltalia.bell.app.BaseActivity;
import com.simaran.smartvdp.R;

/**
 * First step of adding a device; hands device_type on to the Wi-Fi step.
 */
public class DevConfigIntroduceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_next_step;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_step)).setText(R.string.OT_Step_Introduce);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_next).setOnClickListener(v -> {
            Intent intent = new Intent(this, AutoConnectWifiActivity.class);
            // Forwards the caller's device_type unchanged; when this screen was started without
            // one, the extra is passed on as null.
            intent.putExtra("device_type", getIntent().getStringExtra("device_type"));
            startActivity(intent);
        });
    }
}
