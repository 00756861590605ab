/*
 * Exercises ConfigActivity against StandInDevice. It covers loading device state behind a spinner,
 * alert switches that change the push type and stored flags, delete, time sync, the bit-stream and
 * lock-number pickers, the rows that open other screens, and failures and timeouts. Each device
 * row is inserted into tb_device if missing and passed to the screen as its "dev_info" extra.
 * Device replies arrive off the main thread, so outcomes are awaited rather than read straight
 * after a click.
 */
package com.taltalia.bell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.goolink.LTPushSevices;
import com.simaran.smartvdp.R;
import com.taltalia.bell.Await;
import com.taltalia.bell.common.AlarmType;
import com.taltalia.bell.db.DbHelper;
import com.taltalia.bell.progress.ProgressCallback;
import com.taltalia.bell.progress.impl.ProgressDialogHelper;
import com.taltalia.bell.utils.PreferenceStore;

import glnk.client.StandInDevice;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    private static final String GID = "GL0019A001";
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        StandInDevice.reset();
        // The store is a singleton; each test gets one over its own, empty preferences.
        Field store = PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Tests that make LTPushSevices unreachable or swap schedulers undo it here, so later
        // tests see a reachable push service and default schedulers.
        LTPushSevices.getSingleton().reachable = true;
        RxJavaPlugins.reset();
    }

    /**
     * Returns null when no row has this GID, which open relies on to insert only once.
     */
    private static HashMap<String, Object> row(String gid) {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        HashMap<String, Object> row = db.queryOne("select * from tb_device where _gid=?", new String[]{gid});
        db.close();
        return row;
    }

    /**
     * An inserted row has one channel and the given password and _reserve1 code. An existing row
     * is reused unchanged, so reopening a screen keeps earlier edits.
     */
    private static ConfigActivity open(String gid, String passwd, String code) {
        if (row(gid) == null) {
            DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
            db.execute("insert into tb_device (_name,_gid,_username,_passwd,_channels,_reserve1) values (?,?,?,?,?,?)",
                    new Object[]{"Front door", gid, "admin", passwd, 1, code});
            db.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
                .putExtra("dev_info", row(gid));
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    private static ConfigActivity loaded(ConfigActivity a) {
        // Takes the latest dialog, the spinner opened during setup, and counts the screen as
        // loaded once it closes.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Await.until(() -> !spinner.isShowing());
        return a;
    }

    private static ConfigActivity openLoaded() {
        return loaded(open(GID, "admin", "G0019"));
    }

    private static void click(ConfigActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(ConfigActivity a, int id, Class<?> screen) {
        click(a, id);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Object gid(Intent next, String key) {
        return ((HashMap<?, ?>) next.getSerializableExtra(key)).get("_gid");
    }

    private static String text(ConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(ConfigActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void awaitToast(ConfigActivity a, int res) {
        Await.until(() -> {
            // Each try also advances the main looper by 2 seconds, so delayed posts that lead to
            // the toast get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static void choose(int index) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        // The picker's list must have exactly two rows, and index is zero-based.
        assertEquals(2, list.getCount());
        list.performItemClick(null, index, index);
    }

    @Test
    public void openingShowsDeviceStateAndSavesVersions() {
        // The device reports bit stream 1, so after loading the label reads the
        // DM_Preview_PicWithVo text.
        StandInDevice.get(GID).bitStream = 1;
        ConfigActivity a = open(GID, "admin", "G0019");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertEquals("Front door", text(a, R.id.tv_dev_name));
        Await.until(() -> !spinner.isShowing());
        assertEquals(a.getString(R.string.DM_Preview_PicWithVo), text(a, R.id.tv_bit_current));
        // Loading saves the current and latest versions as "12,15" into _version, and with these
        // versions the upgrade icon is visible.
        assertEquals("12,15", row(GID).get("_version"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_upgrade).getVisibility());
    }

    @Test
    public void alertSwitchesSetPushTypeImagesAndFlags() {
        // Motion alerts are stored as on here, since with nothing stored they read as off.
        prefs.setMoveAlertOff(GID, false);
        ConfigActivity a = openLoaded();
        click(a, R.id.iv_ring_alert);
        awaitToast(a, R.string.DM_ClosePush_Success);
        // With ring alerts off and motion alerts on, the push type becomes AlarmType.types[1].
        // Turning motion off as well makes it types[3].
        assertEquals(AlarmType.types[1], LTPushSevices.getSingleton().getAlarmType(GID));
        assertEquals(R.drawable.btn_switch_off, image(a, R.id.iv_ring_alert));
        assertEquals(R.drawable.btn_switch_on, image(a, R.id.iv_move_alert));
        assertTrue(prefs.isRingAlertOff(GID) && !prefs.isMoveAlertOff(GID));

        click(a, R.id.iv_move_alert);
        awaitToast(a, R.string.DM_CloseMotionPush_Success);
        assertEquals(AlarmType.types[3], LTPushSevices.getSingleton().getAlarmType(GID));
        assertEquals(R.drawable.btn_switch_off, image(a, R.id.iv_move_alert));
        assertTrue(prefs.isRingAlertOff(GID) && prefs.isMoveAlertOff(GID));
    }

    @Test
    public void deleteNeedsRingAlertOffThenRemovesRow() {
        ConfigActivity a = openLoaded();
        // With nothing stored, ring alerts show on and motion alerts off.
        assertEquals(R.drawable.btn_switch_on, image(a, R.id.iv_ring_alert));
        assertEquals(R.drawable.btn_switch_off, image(a, R.id.iv_move_alert));
        // Delete is refused with a toast while ring alerts are on.
        click(a, R.id.bt_del_device);
        assertEquals(a.getString(R.string.DM_Turn_Off_Ring_Alerts_First), ShadowToast.getTextOfLatestToast());
        click(a, R.id.iv_ring_alert);
        awaitToast(a, R.string.DM_ClosePush_Success);
        assertEquals(AlarmType.types[3], LTPushSevices.getSingleton().getAlarmType(GID));
        click(a, R.id.bt_del_device);
        // Confirming removes the row and starts the main screen, whose singleTask launch mode
        // brings an existing instance forward instead of stacking a new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(GID));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.resolveActivityInfo(a.getPackageManager(), 0).launchMode);
    }

    @Test
    public void syncTimeSetsDeviceTime() {
        ConfigActivity a = openLoaded();
        click(a, R.id.bt_syn_time);
        awaitToast(a, R.string.DM_Synchronization_Success);
        // The device's time is only checked to be set, not compared with the phone clock.
        assertTrue(StandInDevice.get(GID).seconds > 0);
    }

    @Test
    public void bitStreamDialogSwitchesDevice() {
        ConfigActivity a = openLoaded();
        click(a, R.id.ll_bit_switch);
        // Item 1 sets the device's bit stream to 1, and the label follows once the device answers.
        choose(1);
        String pics = a.getString(R.string.DM_Preview_PicWithVo);
        Await.until(() -> pics.equals(text(a, R.id.tv_bit_current)));
        assertEquals(1, StandInDevice.get(GID).bitStream);
    }

    private static ProgressDialogHelper recorder(List<String> outcomes) {
        // Records success or failure instead of reacting to them; the helper's other callbacks
        // keep their own behaviour.
        return new ProgressDialogHelper() {
            @Override
            public void onSuccess(Object value) {
                outcomes.add("success");
            }

            @Override
            public void onFailure(Object t) {
                outcomes.add("failure");
            }
        };
    }

    @Test
    public void loadAndBitStreamSwitchReportTheirOutcome() throws Exception {
        List<String> outcomes = new ArrayList<>();
        ConfigActivity a = openLoaded();
        // loadDeviceState is private and found by name and parameter types, so renaming it or
        // changing its signature breaks this test.
        Method load = ConfigActivity.class.getDeclaredMethod("loadDeviceState", boolean.class, ProgressCallback.class);
        load.setAccessible(true);
        load.invoke(a, false, recorder(outcomes));
        Await.until(() -> outcomes.size() == 1);
        a.switchBitStream(1, recorder(outcomes));
        Await.until(() -> outcomes.size() == 2);
        // The GL0020B001 device loads, yet its bit-stream switch ends in failure, the third
        // recorded outcome.
        loaded(open("GL0020B001", "admin", "G0020")).switchBitStream(1, recorder(outcomes));
        Await.until(() -> outcomes.size() == 3);
        assertEquals(Arrays.asList("success", "success", "failure"), outcomes);
    }

    @Test
    public void lockNumberIsShownAndKept() {
        ConfigActivity a = openLoaded();
        click(a, R.id.ll_select_lock_num);
        // Item 1 shows lock number 2, and a freshly opened screen for the same device shows the
        // same number.
        choose(1);
        assertEquals("2", text(a, R.id.tv_lock_num));
        assertEquals("2", text(openLoaded(), R.id.tv_lock_num));
    }

    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        ConfigActivity a = openLoaded();
        // Each row passes the device on. The password and settings screens get the row under
        // "dev", the Wi-Fi screen gets the GID and a "before" marker, and the upgrade screen gets
        // the row plus the two parts of "_version".
        assertEquals(GID, gid(started(a, R.id.ll_modify_password, DoorPasswordActivity.class), "dev"));
        Intent next = started(a, R.id.ll_config_wifi, WifiInfoActivity.class);
        assertEquals(GID, next.getStringExtra("GID"));
        assertEquals("ConfigActivity", next.getStringExtra("before"));
        assertEquals(GID, gid(started(a, R.id.ll_setting, EditActivity.class), "dev"));
        next = started(a, R.id.ll_upgrade, DeviceUpgradeActivity.class);
        assertEquals(GID, gid(next, "dev_info"));
        assertEquals("12", next.getStringExtra("dev_current_version"));
        assertEquals("15", next.getStringExtra("dev_latest_version"));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failuresToastAndLeaveScreenUnchanged() {
        // Loading this device raises no toast, so the latest toast stays null.
        loaded(open("GL0020B001", "admin", "G0020"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // GL0019A002 fails to load with the preview-failed toast. GL0019Z999 fails both time sync
        // and loading, and the sync toast is checked first.
        awaitToast(open("GL0019A002", "admin", "G0019"), R.string.DM_Preview_Get_Failed);
        ConfigActivity a = open("GL0019Z999", "admin", "G0019");
        click(a, R.id.bt_syn_time);
        awaitToast(a, R.string.DM_Synchronization_Fail);
        awaitToast(a, R.string.DM_Preview_Get_Failed);

        a = open(GID, "admin", "G0019");
        // With the push service unreachable, the ring switch fails, its image stays on and the
        // stored flag stays unset.
        LTPushSevices.getSingleton().reachable = false;
        click(a, R.id.iv_ring_alert);
        awaitToast(a, R.string.DM_ClosePush_Fail);
        assertEquals(R.drawable.btn_switch_on, image(a, R.id.iv_ring_alert));
        assertFalse(prefs.isRingAlertOff(GID));

        TestScheduler scheduler = new TestScheduler();
        // From here, computation timers run only when the loop advances this TestScheduler by 10
        // seconds per try.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        ConfigActivity cancelled = open("GL0019A005", "admin", "G0019");
        // Cancelling the first screen's spinner leaves its bit-stream label empty. The second
        // screen's load runs until the timeout toast, after which its label shows the
        // DM_Preview_AoWithVo text.
        ShadowDialog.getLatestDialog().cancel();
        ConfigActivity sleeping = open("GL0019A005", "admin", "G0019");
        String timedOut = a.getString(R.string.DM_Preview_Get_timeout);
        Await.until(() -> {
            scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
            return timedOut.equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(a.getString(R.string.DM_Preview_AoWithVo), text(sleeping, R.id.tv_bit_current));
        assertEquals("", text(cancelled, R.id.tv_bit_current));

        // A switch on the same screen also times out, reported with the modify-info timeout text.
        // The main looper is idled each try so the toast posted after the timer can show.
        click(sleeping, R.id.ll_bit_switch);
        choose(1);
        String switchTimedOut = a.getString(R.string.DM_ModifyInfo_Timeout);
        Await.until(() -> {
            scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return switchTimedOut.equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
