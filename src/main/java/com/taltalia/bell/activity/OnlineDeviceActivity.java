package com.taltalia.bell.activity;

import com.taltalia.bell.app.BaseActivity;

/**
 * A screen the app opens; it shows nothing yet.
 */
public class OnlineDeviceActivity extends BaseActivity {
}
