/*
 * Walks the add-device screens: the add list, the introduction and Wi-Fi steps, and the form that
 * stores, lists and connects a device, plus its prefilling and validation. StandInDevice is reset
 * before each test. The computation scheduler is a TestScheduler, so timed work waits until the
 * test advances it. RxJavaPlugins are reset afterwards so the swapped schedulers don't leak into
 * other tests.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.simaran.smartvdp.R;
import com.taltalia.bell.Await;
import com.taltalia.bell.common.AlarmType;
import com.taltalia.bell.db.DbHelper;
import com.taltalia.bell.model.CallState;

import glnk.client.StandInDevice;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestScheduler scheduler = new TestScheduler();

    @Before
    public void setUp() {
        StandInDevice.reset();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Trampoline runs io work synchronously, so work started by a click finishes inside that
        // click.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent and fails if it targets another screen. Each pop consumes the
     * intent, so a second call sees the following start.
     */
    private static Intent sent(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Opens the form with one string extra, for the prefill checks.
     */
    private AfterWifiConfigDeviceAddActivity form(String extra, String value) {
        return start(AfterWifiConfigDeviceAddActivity.class,
                new Intent(app, AfterWifiConfigDeviceAddActivity.class).putExtra(extra, value));
    }

    @Test
    public void addListStartsTheSetupOrOpensOnlineDevices() {
        MainTabActivity main = start(MainTabActivity.class, null);
        click(main, R.id.bt_add_device);
        AddListActivity list = start(AddListActivity.class, sent(main, AddListActivity.class));
        click(list, R.id.bt_new_device);
        Intent intro = sent(list, DevConfigIntroduceActivity.class);
        // The device type from the add list is carried unchanged from the introduction into the
        // Wi-Fi step.
        assertEquals(AlarmType.types[1], intro.getStringExtra("device_type"));
        Activity step = start(DevConfigIntroduceActivity.class, intro);
        click(step, R.id.bt_next);
        Intent wifi = sent(step, AutoConnectWifiActivity.class);
        assertEquals(AlarmType.types[1], wifi.getStringExtra("device_type"));
        step = start(AutoConnectWifiActivity.class, wifi);
        // Cancelling the Wi-Fi step goes back to the main screen, while the add list stays open
        // for the next clicks.
        click(step, R.id.iv_config_device_cancel);
        sent(step, MainTabActivity.class);

        click(list, R.id.bt_online_device);
        sent(list, OnlineDeviceActivity.class);
        click(list, R.id.iv_back);
        assertTrue(list.isFinishing());
    }

    @Test
    public void wifiStepTurnsWifiOnAndMovesOnWhenConnected() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the test can see the step switch it on when it opens.
        wifi.setWifiEnabled(false);
        Intent intent = new Intent(app, AutoConnectWifiActivity.class).putExtra("device_type", "2");
        AutoConnectWifiActivity step = start(AutoConnectWifiActivity.class, intent);
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(step).getNextStartedActivity());

        // A connected Wi-Fi NetworkInfo is sent twice; only one next screen may follow, and the
        // step finishes.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(connected);
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", sent(step, HandleConnectWifiActivity.class).getStringExtra("device_type"));
        assertNull(shadowOf(step).getNextStartedActivity());
        assertTrue(step.isFinishing());

        wifi.setWifiEnabled(false);
        // With Wi-Fi off and not modifiable, switching it on fails, so the step moves straight to
        // the next screen instead of waiting for a broadcast.
        shadowOf(wifi).setWifiModifiable(false);
        step = start(AutoConnectWifiActivity.class, intent);
        sent(step, HandleConnectWifiActivity.class);
        assertTrue(step.isFinishing());
    }

    @Test
    public void confirmStoresListsAndConnectsTheDevice() {
        Activity handle = start(HandleConnectWifiActivity.class, null);
        click(handle, R.id.bt_next);
        Activity a = start(AfterWifiConfigDeviceAddActivity.class, sent(handle, AfterWifiConfigDeviceAddActivity.class));
        assertEquals("Door bell", text(a, R.id.et_dev_name));
        assertEquals("admin", text(a, R.id.et_dev_username));
        assertEquals("admin", text(a, R.id.et_dev_userpwd));
        assertEquals("CH1", text(a, R.id.tv_after_wifi_config_dev_channel));
        // Item 2 of the channel list reads CH3 and is later stored as "3" in _channels.
        click(a, R.id.tv_after_wifi_config_dev_channel);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("CH3", text(a, R.id.tv_after_wifi_config_dev_channel));

        TextView pwd = a.findViewById(R.id.et_dev_userpwd);
        ImageView eye = a.findViewById(R.id.iv_show_pwd);
        // Each tap on the eye flips between showing and masking the password and swaps the icon to
        // match.
        click(a, R.id.iv_show_pwd);
        assertSame(HideReturnsTransformationMethod.getInstance(), pwd.getTransformationMethod());
        assertEquals(R.drawable.btn_show_password_big_selected, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(a, R.id.iv_show_pwd);
        assertSame(PasswordTransformationMethod.getInstance(), pwd.getTransformationMethod());
        assertEquals(R.drawable.btn_show_password_big, shadowOf(eye.getDrawable()).getCreatedFromResId());

        String gid = "GL0019A001";
        // Login count before confirming, so the later wait proves that a new login happened.
        int logins = StandInDevice.get(gid).logins;
        type(a, R.id.et_GID, gid);
        click(a, R.id.btn_confirm);
        // By the time confirm returns, the row holds the chosen channel count and the _reserve1
        // code, and CallState.gid is set.
        Map<String, Object> row = new DbHelper(app).queryOne("select * from tb_device where _gid=?", new String[]{gid});
        assertEquals("3", row.get("_channels"));
        assertEquals("G0019", row.get("_reserve1"));
        assertEquals(gid, CallState.gid);
        MainTabActivity main = start(MainTabActivity.class, sent(a, MainTabActivity.class));
        ListView devices = main.findViewById(R.id.lv_devices);
        assertEquals("Door bell", ((Map<?, ?>) devices.getAdapter().getItem(0)).get("_name"));
        // Nothing logs in until the TestScheduler moves 3 seconds on. The login reply then comes
        // from the device's own thread, hence Await.
        scheduler.advanceTimeBy(3, TimeUnit.SECONDS);
        Await.until(() -> StandInDevice.get(gid).logins > logins);

        // The form can still be cancelled afterwards, again landing on the main screen.
        click(a, R.id.iv_config_device_cancel);
        sent(a, MainTabActivity.class);
    }

    @Test
    public void extrasFillTheForm() {
        // This is the first row in tb_device, so "_id" "1" selects it, and its GID, username and
        // password fill the form.
        new DbHelper(app).execute("insert into tb_device (_name,_gid,_username,_passwd) values (?,?,?,?)",
                new Object[]{"Gate", "GL0019A002", "user", "123456"});
        Activity a = form("_id", "1");
        assertEquals("GL0019A002", text(a, R.id.et_GID));
        assertEquals("user", text(a, R.id.et_dev_username));
        assertEquals("123456", text(a, R.id.et_dev_userpwd));
        a = form("GID", "GL0020B001");
        assertEquals("GL0020B001", text(a, R.id.et_GID));
        // Back finishes the form and returns to the main screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        sent(a, MainTabActivity.class);
    }

    @Test
    public void formChecksReportEachProblemAndStoreNothing() {
        // Seeds a device named Gate with this GID so the duplicate checks have something to hit.
        new DbHelper(app).execute("insert into tb_device (_name,_gid) values (?,?)", new Object[]{"Gate", "GL0019A002"});
        Activity a = start(AfterWifiConfigDeviceAddActivity.class, null);
        int[] fields = {R.id.et_dev_name, R.id.et_GID, R.id.et_dev_username, R.id.et_dev_userpwd};
        int[] toasts = {R.string.DM_Input_Device_Name, R.string.DM_Input_GID, R.string.DM_Input_Username, R.string.DM_Input_Pwd};
        String[] values = {"Gate", "GL0019A002", "admin", "admin"};
        for (int field : fields) {
            // A single space counts as empty, so each field is reported blank until it is filled.
            type(a, field, " ");
        }
        // Each confirm reports only the first blank field, in the order name, GID, username,
        // password. Filling that field moves the next confirm on to the next message.
        for (int i = 0; i < 4; i++) {
            click(a, R.id.btn_confirm);
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            type(a, fields[i], values[i]);
        }
        // With every field filled, the name is checked for duplicates before the GID, so a rename
        // is needed to reach the GID message.
        click(a, R.id.btn_confirm);
        assertEquals(a.getString(R.string.DM_Device_Exist), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_dev_name, "Porch");
        click(a, R.id.btn_confirm);
        assertEquals(a.getString(R.string.DM_GID_Exist), ShadowToast.getTextOfLatestToast());
        // Only the seeded row exists and no screen was started, so a rejected form stores nothing.
        assertEquals(1, new DbHelper(app).query("select * from tb_device", null).size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
