/*
 * Builds device request packets and sends them, mostly on short-lived DeviceConnections created
 * per call, then turns raw replies into ResultCallback, DeviceCallback or ProgressCallback
 * outcomes. sendPasswordCommand instead writes to an existing GlnkDataSource channel and only arms
 * an 8-second timeout, which shares stopped and timeoutTimer with release. queryVersion keeps its
 * connection in a field, so a new call or release closes the previous one. getInstance replaces
 * the stored Context on every call, and syncTime reads it.
 */
package com.taltalia.bell.connect;

import android.content.Context;
import android.text.format.DateFormat;

import com.taltalia.bell.connect.Requests.AuthRequest;
import com.taltalia.bell.connect.Requests.PasswordRequest;
import com.taltalia.bell.connect.Requests.TimeSyncRequest;
import com.taltalia.bell.connect.Requests.UpgradeQueryRequest;
import com.taltalia.bell.connect.Responses.AuthResponse;
import com.taltalia.bell.connect.Responses.TimeSyncResponse;
import com.taltalia.bell.connect.Responses.UpgradeQueryResponse;
import com.taltalia.bell.connect.Responses.VersionResponse;
import com.taltalia.bell.entity.DeviceInfo;
import com.taltalia.bell.utils.FileUtils;
import com.taltalia.bell.progress.ProgressCallback;
import com.taltalia.bell.utils.Logger;
import com.taltalia.bell.utils.TimeUtils;

import glnk.media.GlnkDataSource;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceController {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile DeviceController instance;

    private DeviceConnection connection;

    /**
     * Replaced by every getInstance call; syncTime reads it for the 24-hour setting.
     */
    private Context context;
    /**
     * Return code of the last password sendData call.
     */
    private int lastSendResult = -1;
    /**
     * Volatile because the Timer thread reads it; when true, the password timeout expires without
     * reporting.
     */
    private volatile boolean stopped = false;
    private Timer timeoutTimer = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Creates the single instance under the class lock, but the context assignment runs outside
     * the lock on every call.
     */
    public static DeviceController getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceController.class) {
                if (instance == null) {
                    instance = new DeviceController();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * After 8 seconds, reports error 4 on the Timer thread unless setStopped(true) was called in
     * the meantime.
     */
    private void scheduleTimeout(Timer timeoutTimer, final ResultCallback callback) {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    callback.onError(4);
                }
                // The timer is done once its one task has run, so its thread ends.
                timeoutTimer.cancel();
            }
        }, 8 * 1000);
    }

    /**
     * The password is copied into a zero-padded 32-byte field and truncated beyond 32 bytes; a
     * 6-byte password, for example, leaves 26 zero bytes. Only the timeout is armed here, and
     * nothing is sent or armed when the data source has no channel.
     */
    public void sendPasswordCommand(GlnkDataSource dataSource, DeviceInfo deviceInfo, String password,
                                    final ResultCallback callback, int authType) {
        byte[] passwordBytes = new byte[32];
        byte[] copy = password.getBytes();
        System.arraycopy(copy, 0, passwordBytes, 0, copy.length > passwordBytes.length ?
                passwordBytes.length : copy.length);

        PasswordRequest request = new PasswordRequest();
        request.channel = 0;
        request.enable = 1;
        request.index = 0;
        request.authType = (byte) authType;
        request.password = passwordBytes;
        request.reserved = new byte[2];
        byte[] data = request.toBytes();

        stopped = false;
        // An earlier timer is cancelled so its timeout cannot report 4 during this request.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();

        if (dataSource.getGlnkChannel() != null) {
            lastSendResult = dataSource.getGlnkChannel().sendData(425, data);
            scheduleTimeout(timeoutTimer, callback);
        }
    }

    /**
     * Username and password each go into 16-byte zero-padded fields and are truncated beyond 16
     * bytes. Command 477 is sent on a new connection; a 478 reply with result 1 is success, and
     * any other result is passed on as the error code.
     */
    public void sendAuthRequest(HashMap<String, Object> params, String username, String password,
                                final ResultCallback callback) {
        byte[] usernameBytes = new byte[16];
        byte[] copy = username.getBytes();
        System.arraycopy(copy, 0, usernameBytes, 0, copy.length > usernameBytes.length ?
                usernameBytes.length : copy.length);

        byte[] passwordBytes = new byte[16];
        copy = password.getBytes();
        System.arraycopy(copy, 0, passwordBytes, 0, copy.length > passwordBytes.length ?
                passwordBytes.length : copy.length);

        AuthRequest request = new AuthRequest();
        request.password = passwordBytes;
        request.username = usernameBytes;
        request.reserved = new byte[8];

        DeviceConnection.create(params, 477, request.toBytes(), new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                // A reply with another id still counts as answered, so the connection closes
                // without calling the callback.
                if (msgId == 478) {
                    AuthResponse r = new AuthResponse((byte[]) value);
                    if (r.result == 1) {
                        callback.onResult(r);
                    } else {
                        callback.onError(r.result);
                    }
                }
            }
        });
    }

    /**
     * timeFormat is 0 for the 24-hour setting and 1 otherwise. dstOffset is set only during
     * daylight time, converted from milliseconds to seconds; 3600000 becomes 3600.
     */
    public void syncTime(HashMap<String, Object> params, final ResultCallback callback) {
        TimeSyncRequest request = new TimeSyncRequest();
        if (DateFormat.is24HourFormat(context)) {
            request.timeFormat = 0;
        } else {
            request.timeFormat = 1;
        }

        request.timeZone = (int) TimeUtils.getTimeZoneOffset();
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone.inDaylightTime(new Date(System.currentTimeMillis())))
            request.dstOffset = timeZone.getDSTSavings() / 1000;
        // Epoch seconds and the millisecond remainder; 1234567 ms, for example, gives seconds 1234
        // and millis 567. parseInt throws once the seconds value exceeds Integer.MAX_VALUE.
        request.seconds = Integer.parseInt("" + System.currentTimeMillis() / 1000);
        request.millis = Integer.parseInt("" + System.currentTimeMillis() % 1000);

        DeviceConnection.create(params, 1007, request.toBytes(), new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                if (msgId == 1008) {
                    TimeSyncResponse r = new TimeSyncResponse((byte[]) value);
                    if (r.result == 1) {
                        callback.onResult(r);
                    } else {
                        callback.onError(r.result);
                    }
                }
            }
        });
    }

    /**
     * The packet goes out as manufacturer data, since no command is given.
     */
    public void switchBitStream(int type, HashMap<String, Object> params, final ResultCallback callback) {
        byte[] data;
        try {
            // A packet that can't be built reports 0 and opens no connection.
            data = FileUtils.buildBitStreamSwitch(type);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(0);
            return;
        }

        DeviceConnection.create(params, data, new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                // Any reply, whatever its id, is passed through unparsed.
                callback.onResult(value);
            }
        });
    }

    /**
     * Runs two tasks on one connection that allows three attempts: a one-shot type 1 upgrade
     * query, then a repeating type 2 state query. The state query is resent after each reply while
     * its state stays 0, so progress keeps arriving until another state closes the connection.
     */
    public void queryDeviceInfo(HashMap<String, Object> params, final DeviceCallback callback) {
        final DeviceConnection deviceConnection = new DeviceConnection();
        deviceConnection.setMaxRetry(3);
        // This bound callback gets connection errors only until the first task is sent, and it
        // also closes the connection.
        deviceConnection.connect(params, false, new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
                deviceConnection.close();
                Logger.i("connect fail " + error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                Logger.i("connect success");
            }
        });

        UpgradeQueryRequest upgradeRequest = new UpgradeQueryRequest();
        upgradeRequest.type = 1;
        byte[] upgradeData = upgradeRequest.toBytes();
        deviceConnection.enqueueData(upgradeData, false, new DeviceCallback() {
            @Override
            public void onError(int error) {
                callback.onError(error);
                Logger.i("send upgrade data fail");
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                UpgradeQueryResponse upgradeResponse = new UpgradeQueryResponse((byte[]) value);
                Logger.i("send upgrade data res : " + upgradeResponse.state);

                // State 0 reports 10 and lets the state query run; 1, 2 and other values map to
                // -11, -12 and -100.
                switch (upgradeResponse.state) {
                    case 0:
                        callback.onSuccess(10, value);
                        break;
                    case 1:
                        // Closing before the callback empties the queue, so the state query is
                        // never sent.
                        deviceConnection.close();
                        callback.onError(-11);
                        break;
                    case 2:
                        deviceConnection.close();
                        callback.onError(-12);
                        break;
                    default:
                        deviceConnection.close();
                        callback.onError(-100);
                        break;
                }
            }
        });

        UpgradeQueryRequest stateRequest = new UpgradeQueryRequest();
        stateRequest.type = 2;
        byte[] queryData = stateRequest.toBytes();
        deviceConnection.enqueueData(queryData, true, new DeviceCallback() {
            @Override
            public void onError(int error) {
                Logger.i("send query data fail : " + error);
                callback.onError(error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                UpgradeQueryResponse stateResponse = new UpgradeQueryResponse((byte[]) value);
                Logger.d("query device upgrade : " + stateResponse.toString());

                // Any final state closes first; close empties the queue, so the repeat task is not
                // resent.
                if (stateResponse.state != 0) {
                    deviceConnection.close();
                }

                switch (stateResponse.state) {
                    case 0:
                        // Only the first payload byte is reported for state 0.
                        callback.onSuccess(13, stateResponse.data[0]);
                        break;
                    case 1:
                        callback.onError(-14);
                        break;
                    case 2:
                        callback.onError(-15);
                        break;
                    case 3:
                        callback.onError(-16);
                        break;
                    case 4:
                        callback.onSuccess(17, null);
                        break;
                    case 5:
                        // The payload bytes are decoded with the platform default charset.
                        String version = new String(stateResponse.data);
                        Logger.d("device state: normal , version :" + version);
                        callback.onSuccess(18, version);
                        break;
                    default:
                        callback.onError(-100);
                }
            }
        });

        // Started last so both tasks are queued before authorization.
        deviceConnection.restartConnect();
    }

    public void queryVersion(HashMap<String, Object> params, final ProgressCallback callback) {
        callback.showProgress();
        byte[] data = new byte[4];
        // A version query still running is closed, so only one is in flight.
        if (connection != null) {
            connection.close();
        }
        // 469 is the command, with a 4-byte zero payload. A reply that can't be parsed goes to
        // onFailure; errors only hide the progress.
        connection = DeviceConnection.create(params, 469, data, new DeviceCallback() {
            @Override
            public void onError(int error) {
                Logger.d("失败: " + error);
                callback.hideProgress();
                connection = null;
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                VersionResponse response = null;
                try {
                    response = new VersionResponse((byte[]) value);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                    connection = null;
                    return;
                }
                Logger.d("成功 : " + (response != null ? response.toString() : null));
                callback.onSuccess(response);
                connection = null;
            }
        });
    }

    /**
     * Cancels the password timeout and closes any version query; connections made by the other
     * methods are not held here and run until they finish.
     */
    public void release() {
        disposables.clear();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (connection != null) {
            connection.close();
        }
        connection = null;
    }
}
