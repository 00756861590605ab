/*
 * Waits while Wi-Fi comes up, then hands over to the next configuration screen. Each onResume
 * posts message 0 to start the loading animation and tries to switch Wi-Fi on, going straight to
 * HandleConnectWifiActivity if that cannot be done. A receiver for network-state broadcasts posts
 * message 1 on CONNECTED; handling it unregisters the receiver, stops the animation and opens the
 * next screen with the device_type extra, then finishes.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.Logger;
import com.taltalia.bell.utils.NetworkUtils;
import com.simaran.smartvdp.R;

import java.lang.ref.WeakReference;

public class AutoConnectWifiActivity extends BaseActivity {

    @BindView(R.id.iv_animLoading)
    ImageView ivAnimLoading;

    private WifiStateReceiver wifiStateReceiver;
    /**
     * Taken from the drawable set in initData; the cast requires that drawable to be Animatable.
     */
    private Animatable loadingAnim;

    /**
     * The weak reference lets the activity be collected while messages wait; both messages run on
     * the thread that created the handler.
     */
    ConnectHandler handler = new ConnectHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_connect_wifi;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        wifiStateReceiver = new WifiStateReceiver();
        // The network state change is a sticky broadcast, so if Wi-Fi is already connected a
        // CONNECTED state arrives right after registration.
        IntentFilter intentFilter = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is unregistered when message 1 is handled, or when the screen is destroyed.
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void initData() {
        ivAnimLoading.setImageResource(R.drawable.wifi_connect_loading);
        loadingAnim = (Animatable) ivAnimLoading.getDrawable();
    }

    @Override
    protected void onDestroy() {
        // Does nothing if message 1 already unregistered the receiver.
        super.onDestroy();
        unregisterWifiReceiver();
    }

    private static class ConnectHandler extends Handler {
        private final WeakReference<AutoConnectWifiActivity> activityRef;

        private ConnectHandler(AutoConnectWifiActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoConnectWifiActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Posted from onResume, so the animation starts once resume has returned.
                        activity.loadingAnim.start();
                        break;
                    case 1:
                        // Unregistering first keeps later CONNECTED broadcasts from sending
                        // another 1, and drops any 1 already queued, so the next screen opens once.
                        activity.unregisterWifiReceiver();
                        activity.loadingAnim.stop();
                        Intent intent = new Intent();
                        // Android 8.0 and newer go to HandleConnectWifiActivity; older versions go
                        // straight to DevConfigActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setClass(activity, HandleConnectWifiActivity.class);
                        } else {
                            intent.setClass(activity, DevConfigActivity.class);
                        }
                        // Forwards the device_type this screen was started with.
                        intent.putExtra("device_type", activity.getIntent().getStringExtra("device_type"));
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    /**
     * The null check lets both the handler and onDestroy call this; clearing the field and the
     * queued 1s makes later calls do nothing.
     */
    private void unregisterWifiReceiver() {
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
            handler.removeMessages(1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
        Logger.debug("toggleWiFi");
        // If Wi-Fi is already on, nothing else happens here and the receiver decides when to move
        // on.
        if (!NetworkUtils.isWifiEnabled(this)) {
            // When Wi-Fi cannot be switched on from the app, the user is sent to
            // HandleConnectWifiActivity instead.
            if (!NetworkUtils.setWifiEnabled(this, true)) {
                Intent intent = new Intent(this, HandleConnectWifiActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @OnClick({R.id.iv_back, R.id.iv_config_device_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel leaves the flow for the main tab rather than the previous screen.
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // 获取到具体的状态
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                switch (netInfo.getState()) {
                    // Disconnected and intermediate states are ignored; the screen keeps waiting.
                    case DISCONNECTED:
                        break;
                    case CONNECTED:
                        Logger.debug("---send---");
                        handler.sendEmptyMessage(1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
