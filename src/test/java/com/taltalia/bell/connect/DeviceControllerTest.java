package com.taltalia.bell.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.taltalia.bell.Await;
import com.taltalia.bell.connect.Responses.AuthResponse;
import com.taltalia.bell.connect.Responses.VersionResponse;
import com.taltalia.bell.entity.DeviceInfo;
import com.taltalia.bell.progress.ProgressCallback;
import com.taltalia.bell.utils.CryptoUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.StandInDevice;
import glnk.media.GlnkDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest implements ResultCallback, DeviceCallback {
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private DeviceController controller;

    @Override
    public void onResult(Object o) {
        // Every non-byte[] result is cast to AuthResponse, so a result of another type would fail
        // here.
        got.add(o instanceof byte[] ? Arrays.toString((byte[]) o) : ((AuthResponse) o).result);
    }

    @Override
    public void onError(int error) {
        got.add(error);
    }

    @Override
    public void onSuccess(int msgId, Object v) {
        got.add(msgId + " " + (v instanceof byte[] ? Arrays.toString((byte[]) v) : v));
    }

    @Before
    public void setUp() {
        StandInDevice.reset();
        // DeviceController is obtained through getInstance, so the same controller may serve every
        // test.
        controller = DeviceController.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * The default set of device parameters, with custom code G0019; DeviceConnectionTest reuses
     * it.
     */
    static HashMap<String, Object> params(String gid, String passwd) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("_gid", gid);
        p.put("_username", "admin");
        p.put("_passwd", passwd);
        p.put("_reserve1", "G0019");
        return p;
    }

    private void await(int n) {
        Await.until(() -> got.size() == n);
    }

    @Test
    public void syncTimeSetsTheDeviceClockAndReportsARefusal() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        long now = System.currentTimeMillis() / 1000;
        controller.syncTime(params("GL0019A001", "admin"), this);
        await(1);
        StandInDevice device = StandInDevice.get("GL0019A001");
        assertEquals(1, got.get(0));
        assertEquals(19800, device.timeZone);
        assertEquals(1, device.timeFormat);
        assertTrue(device.seconds >= now && device.seconds <= now + 5);

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:07"));
        controller.syncTime(params("GL0019A001", "admin"), this);
        await(2);
        assertEquals(-1, got.get(1));
    }

    @Test
    public void sendAuthRequestChangesThePasswordAndTheOldOneIsRefused() {
        controller.sendAuthRequest(params("GL0019A002", "123456"), "admin", "s3cret", this);
        await(1);
        assertEquals(1, got.get(0));
        assertEquals("s3cret", StandInDevice.get("GL0019A002").password);

        controller.sendAuthRequest(params("GL0019A002", "123456"), "admin", "other", this);
        await(2);
        // After the first call the device's password is no longer 123456, so the second login
        // fails with -10004.
        assertEquals(-10004, got.get(1));
    }

    @Test
    public void sendPasswordCommandDeliversTheDoorPasswordThenTimesOut() throws Exception {
        AtomicBoolean authorized = new AtomicBoolean();
        GlnkChannel channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onAuthorized(int result) {
                authorized.set(result == 1);
            }
        });
        channel.setMetaData("GL0019A001".getBytes(), "admin".getBytes(), "admin".getBytes(), 0, 3, 0);
        channel.start();
        // The channel is logged in by hand before it is wrapped in a GlnkDataSource.
        Await.until(authorized::get);

        controller.sendPasswordCommand(new GlnkDataSource(channel), new DeviceInfo(), "2580", this, 1);
        Await.until(() -> "2580".equals(StandInDevice.get("GL0019A001").doorPassword));
        // The device's reply to 425 goes to this channel's own listener, which ignores onIOCtrl.
        // The controller therefore gets nothing and is expected to fail with 4 only after more
        // than 7.5 s.
        Thread.sleep(7500);
        assertTrue(got.isEmpty());
        await(1);
        assertEquals(4, got.get(0));
        channel.release();
    }

    @Test
    public void switchBitStreamReachesTheDevice() throws Exception {
        controller.switchBitStream(2, params("GL0019A001", "admin"), this);
        await(1);
        DeviceConnection.create(params("GL0019A001", "admin"), CryptoUtils.buildBitStreamQuery(), this);
        await(2);
        // The bit-stream value set by the first call is read back over a separate connection,
        // because every channel shares the device state kept by gid.
        assertEquals(Arrays.asList("[3, 0, 1, 1]", "0 [2, 0, 1, 1]"), got);
    }

    @Test
    public void queryDeviceInfoReportsTheUpgradeStateThenTheVersion() {
        controller.queryDeviceInfo(params("GL0019A001", "admin"), this);
        await(2);
        assertEquals(Arrays.asList("10 [4, 0, 1, 0]", "18 12"), got);
    }

    @Test
    public void queryVersionReportsBothVersionsAndReleaseSilencesIt() throws Exception {
        // The proxy logs each no-argument ProgressCallback call by its method name and every other
        // call by its first argument.
        ProgressCallback progress = (ProgressCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProgressCallback.class}, (proxy, method, args) -> {
                    got.add(args == null ? method.getName() : args[0]);
                    return null;
                });
        controller.queryVersion(params("GL0019A001", "admin"), progress);
        await(2);
        assertEquals("showProgress", got.get(0));
        VersionResponse response = (VersionResponse) got.get(1);
        assertEquals("12", response.currentVersion);
        assertEquals("15", response.latestVersion);

        controller.queryVersion(params("GL0019A001", "admin"), progress);
        controller.release();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one entry is added after release, so the second query's response never reaches the
        // progress callback.
        assertEquals(3, got.size());
    }
}
