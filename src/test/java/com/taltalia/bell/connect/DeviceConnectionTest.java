package com.taltalia.bell.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.taltalia.bell.Await;
import com.taltalia.bell.db.CustomCodeStore;
import com.taltalia.bell.db.DbHelper;

import glnk.client.StandInDevice;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {
    /**
     * Callbacks run on other threads while the test reads the list, so it is a copy-on-write list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        StandInDevice.reset();
    }

    @After
    public void tearDown() {
        // Removes the TestScheduler handler that one test installs, so later tests get the real
        // computation scheduler.
        RxJavaPlugins.reset();
    }

    /**
     * The tag shows which callback fired; onSuccess casts the value to byte[], so this is only
     * used where replies are bytes.
     */
    private DeviceCallback cb(String tag) {
        return new DeviceCallback() {
            @Override
            public void onError(int error) {
                got.add(tag + error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                got.add(tag + msgId + Arrays.toString((byte[]) value));
            }
        };
    }

    /**
     * Starts from the shared helper's values and overrides _reserve1, which may be null to stand
     * for a device with no stored code.
     */
    private static HashMap<String, Object> params(String gid, String passwd, String code) {
        HashMap<String, Object> p = DeviceControllerTest.params(gid, passwd);
        p.put("_reserve1", code);
        return p;
    }

    private DeviceConnection versionQuery(HashMap<String, Object> params) {
        return DeviceConnection.create(params, 469, new byte[4], cb(""));
    }

    private DeviceConnection connect(HashMap<String, Object> params) {
        DeviceConnection connection = new DeviceConnection();
        connection.connect(params, false, cb("connection "));
        return connection;
    }

    @Test
    public void sendsQueuedTasksInOrderWithOneReplyEach() {
        DeviceConnection c = connect(params("GL0019A001", "admin", "G0019"));
        c.enqueueData(Requests.manuPacket(Requests.MANU_BIT_STREAM_SET, 2), false, cb("set "));
        c.enqueueData(Requests.manuPacket(Requests.MANU_BIT_STREAM_QUERY, 0), false, cb("query "));
        c.enqueueData(469, new byte[4], false, cb("version "));
        c.restartConnect();
        Await.until(() -> got.size() == 3);
        assertEquals(Arrays.asList("set 0[3, 0, 1, 1]", "query 0[2, 0, 1, 1]",
                "version 470[12, 0, 0, 0, 15, 0, 0, 0]"), got);
    }

    @Test
    public void refusedPermissionAndOfflineDeviceEndWithTheirCodes() {
        versionQuery(params("GL0019A004", "wrong", "G0019"));
        versionQuery(params("GL0099Z999", "admin", "G0019"));
        Await.until(() -> got.size() == 2);
        // Both requests start without waiting on each other, so their codes can arrive in either
        // order and only their presence is checked.
        assertTrue(got.containsAll(Arrays.asList("-10005", "2")));
    }

    @Test
    public void offlineDeviceWithWorkPendingReconnectsTenTimesTwoSecondsApart() {
        // An unknown gid makes the stub channel report onDisconnected(-2) on every login attempt.
        DeviceConnection c = connect(params("GL0099Z999", "admin", "G0019"));
        c.setReconnect(true);
        c.enqueueData(469, new byte[4], false, cb(""));
        c.restartConnect();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 10; i++) {
            Await.until(() -> looper.getNextScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + 2000);
            assertTrue(got.isEmpty());
            looper.idleFor(Duration.ofSeconds(2));
        }
        // After ten delayed retries the connection gives up and reports error 2 to the connect
        // callback.
        Await.until(() -> got.size() == 1);
        assertEquals("connection 2", got.get(0));
    }

    @Test
    public void timeoutsRetryUpToMaxRetryThenFail() {
        TestScheduler scheduler = new TestScheduler();
        AtomicInteger timers = new AtomicInteger();
        RxJavaPlugins.setComputationSchedulerHandler(s -> {
            timers.incrementAndGet();
            return scheduler;
        });
        DeviceConnection.create(params("GL0019A001", "admin", "G0019"), 9999, new byte[4], cb("send "))
                .setMaxRetry(2);
        // An even count means the latest timer is a send timer, so the connect timer is not fired.
        Await.until(() -> {
            if (timers.get() % 2 == 0) scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
            return !got.isEmpty();
        });
        // Two successful logins mean the timed-out send led to a second login before "send 1" was
        // reported.
        assertEquals(2, StandInDevice.get("GL0019A001").logins);

        DeviceConnection.create(params("GL0019A005", "admin", "G0019"), 469, new byte[4], cb("connect "));
        Await.until(() -> {
            // This device never answers the connect, so the clock is advanced on every poll until
            // the connect timer fires and reports 0.
            scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
            return got.size() == 2;
        });
        assertEquals(Arrays.asList("send 1", "connect 0"), got);
    }

    @Test
    public void missingCustomCodeIsQueriedStoredAndAnEmptyOneBecomesG0019() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.execute("insert into tb_device (_name,_gid,_username,_passwd,_reserve1) values (?,?,?,?,?)",
                new Object[]{"Door", "GL0019A003", "admin", "admin", null});
        HashMap<String, Object> row = CustomCodeStore.getDevInfo(RuntimeEnvironment.getApplication(), "GL0019A003");
        String[] told = {null};
        DeviceConnection c = connect(row);
        c.setCustomCodeListener(code -> told[0] = code);
        c.enqueueData(469, new byte[4], false, cb("version "));
        c.restartConnect();
        Await.until(() -> got.size() == 1);
        // GL0019A003 answers 469 with current version 3 and latest 4.
        assertEquals("version 470[3, 0, 0, 0, 4, 0, 0, 0]", got.get(0));
        assertEquals("G0019", row.get("_reserve1"));
        assertEquals("G0019", told[0]);
        // The code the device returned is expected as G0019 in three places: the row map the
        // connection was given, the listener, and the database row.
        assertEquals("G0019", db.queryOne("select _reserve1 from tb_device", null).get("_reserve1"));
    }

    @Test
    public void otherCustomCodesAreRefused() {
        versionQuery(params("GL0019A001", "admin", "G0020"));
        Await.until(() -> got.size() == 1);
        versionQuery(params("GL0020B001", "admin", null));
        Await.until(() -> got.size() == 2);
        assertEquals(Arrays.asList("-10003", "-10003"), got);
        // A stated code other than G0019 is refused with no login at all. With no stored code, the
        // device is logged into once before its code is refused.
        assertEquals(0, StandInDevice.get("GL0019A001").logins);
        assertEquals(1, StandInDevice.get("GL0020B001").logins);
    }
}
