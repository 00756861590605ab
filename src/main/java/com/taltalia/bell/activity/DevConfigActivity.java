/*
 * Reuses the connect-Wi-Fi screen's layout and Next button, which still opens
 * AfterWifiConfigDeviceAddActivity; only the step text differs.
 */
package com.taltalia.bell.activity;

import android.widget.TextView;

import com.simaran.smartvdp.R;

/**
 * Before Android 8: the door bell's Wi-Fi is set up, then the device is filled in.
 */
public class DevConfigActivity extends HandleConnectWifiActivity {

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_step)).setText(R.string.OT_Step_Dev_Config);
    }
}
