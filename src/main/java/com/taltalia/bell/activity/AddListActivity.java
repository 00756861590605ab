/*
 * Offers three choices: go back, start adding a new device, or open the online device list. A new
 * device starts DevConfigIntroduceActivity with the second AlarmType entry as its device_type
 * extra.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AlarmType;
import com.simaran.smartvdp.R;

public class AddListActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list_add;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

	}

	@OnClick({R.id.iv_back, R.id.bt_new_device, R.id.bt_online_device})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_new_device:
				createDevice();
				break;
			case R.id.bt_online_device:
				startActivity(new Intent(this,OnlineDeviceActivity.class));
				break;
			default:
				break;
		}
	}

	private void createDevice() {
		Intent intent = new Intent();
		intent.setClass(this, DevConfigIntroduceActivity.class);
		// device_type is also the extra key AutoConnectWifiActivity reads and passes on.
		intent.putExtra("device_type", AlarmType.types[1]);
		startActivity(intent);
	}
}
