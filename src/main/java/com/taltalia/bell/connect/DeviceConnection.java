/*
 * Opens a GlnkChannel to one device on an io thread and sends queued tasks one at a time once the
 * channel reports authorization. Replies arrive in onIOCtrl or onIOCtrlByManu and become message
 * 3. The handler passes each one to the current task's callback, drops the head task unless it
 * repeats, and sends the next. Connecting and each send start a 10-second timer; when it expires,
 * the channel closes and reconnects until maxRetry attempts are used. Callers must bind and
 * enqueue before restartConnect, as the create factories do, and an empty queue at authorization
 * closes the connection.
 */
package com.taltalia.bell.connect;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.config.AppConfig;
import com.taltalia.bell.connect.Requests.CustomCodeRequest;
import com.taltalia.bell.connect.Responses.CustomCodeResponse;
import com.taltalia.bell.db.CustomCodeStore;
import com.taltalia.bell.utils.CryptoUtils;
import com.taltalia.bell.utils.Logger;
import com.taltalia.bell.utils.ResultUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * 通过GlnkChannel连接设备，并依次发送队列中的数据，
 * 结果经由Handler回调到主线程。
 */
public class DeviceConnection extends DataSourceListener2 {
    /**
     * Device keys read when connecting are _gid, _username and _passwd; _reserve1 is written with
     * the custom code once it has been queried.
     */
    private HashMap<String, Object> params;
    /**
     * Callback given at bind time; errors from the custom-code query task are forwarded here
     * instead of to that task's own callback.
     */
    private DeviceCallback callback;
    private int channel;
    private boolean encrypted; // 是否加密
    /**
     * Counts offline reconnects in onDisconnected. It is never reset, so at most ten such retries
     * are scheduled over the connection's life (values 1 to 10 pass the check).
     */
    private int retryCount = 1;  //离线重连的次数
    /**
     * Off by default; only when set does a -2 disconnect with pending tasks lead to a delayed
     * reconnect.
     */
    private boolean reconnectEnabled = false;
    // 若建立连接或发送信令过程中出现异常，则标记为true，停止继续操作，避免异常多次回调
    private boolean closed = false;
    /**
     * Last value from onPermision; onAuthorized reads it to choose between -10005 and -10004 when
     * authorization returns 2.
     */
    private int permission;

    /**
     * Created lazily on the io thread in startGlnkConnect and set back to null by closeConnection,
     * so every reconnect builds a fresh channel.
     */
    private GlnkChannel glnkChannel = null;

    /**
     * Handles of the pending connect and send timeouts, kept so a reply, authorization or failure
     * can cancel them before they fire.
     */
    private Disposable connectTimer, sendTimer;
    /**
     * Holds the connect work and both timers; clearing it in closeConnection cancels every pending
     * timeout at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A reply equal to these four zero bytes is ignored in both reply callbacks and does not
     * complete the task in flight.
     */
    private static final byte[] EMPTY_DATA = new byte[]{0x00, 0x00, 0x00, 0x00};

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * the connection; every user callback is posted through it.
     */
    private ConnectionHandler handler = new ConnectionHandler(this);

    /**
     * The head is the task in flight; it leaves the queue only after its reply, and only if it
     * does not repeat.
     */
    private Queue<ConnectTask> taskQueue = new LinkedList<>();

    /**
     * Connection attempts allowed per timeout sequence; the default 1 makes the first connect or
     * send timeout report an error at once.
     */
    private int maxRetry = 1;
    /**
     * Attempt in progress; restartConnect resets it to 1 and each timeout restart increments it.
     */
    private int retryAttempt = 1; //重连次数

    /**
     * Set before restartConnect. For example, 3 allows two reconnects after timeouts; the third
     * timeout reports onError(0) or onError(1).
     */
    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Builds, binds and starts a connection with one task; the returned object is already
     * connecting.
     */
    public static DeviceConnection create(HashMap<String, Object> params, byte[] data,
                                          DeviceCallback callback) {
        // No command is given, so it is -987 and the task goes out through sendManuData.
        return create(params, 0, false, data, callback);
    }

    /**
     * The one callback serves as both the bound callback and the task callback, so it receives
     * connection errors as well as the reply.
     */
    public static DeviceConnection create(HashMap<String, Object> params, int command, byte[] data,
                                          DeviceCallback callback) {
        // The command is sent with sendData. The GlnkChannel itself opens on channel 0,
        // unencrypted.
        return create(params, 0, false, command, data, callback);
    }

    private static DeviceConnection create(HashMap<String, Object> params, int channel, boolean encrypt,
                                           byte[] data, DeviceCallback callback) {
        return create(params, channel, encrypt, -987, data, callback);
    }

    private static DeviceConnection create(HashMap<String, Object> params, int channel, boolean encrypt,
                                           int command, byte[] data, DeviceCallback callback) {
        DeviceConnection connection = new DeviceConnection();
        // Order matters: bindDevice may queue the custom-code query first so it runs ahead of the
        // caller's task, and restartConnect comes last so the queue is filled before authorization
        // arrives.
        connection.bindDevice(params, channel, encrypt, callback);
        connection.enqueueData(command, data, false, callback);
        connection.restartConnect();
        return connection;
    }

    /**
     * Only binds; the caller enqueues tasks and then calls restartConnect, as queryDeviceInfo
     * does.
     */
    public void connect(HashMap<String, Object> params, boolean encrypt, DeviceCallback callback) {
        bindDevice(params, 0, encrypt, callback);
    }

    /**
     * Told the custom code after the query reply has been stored; may be null.
     */
    private CustomCodeListener customCodeListener;

    public void setCustomCodeListener(CustomCodeListener customCodeListener) {
        this.customCodeListener = customCodeListener;
    }

    /**
     * Callback of the task most recently sent; it starts as the bind callback, so failures before
     * the first send go there.
     */
    private DeviceCallback resultCallback;

    /**
     * With customer isolation on and no stored code for this device, queues a -100 query ahead of
     * everything else. Its reply sets _reserve1, stores the code and notifies the listener on the
     * handler's thread.
     */
    private void bindDevice(final HashMap<String, Object> params, int channel, boolean encrypt, DeviceCallback callback) {
        Logger.d("set device " + params.get("_gid") + " channel: " + channel + " encrypt: " + encrypt);
        this.params = params;
        this.channel = channel;
        this.encrypted = encrypt;
        this.resultCallback = callback;
        this.callback = callback;

        if (AppConfig.customerIsolation && CustomCodeStore.getCustomCode(params) == null) {
            Logger.d("开始查询客户定制号");
            enqueueData(-100, new CustomCodeRequest().toBytes(), false,
                    new DeviceCallback() {
                        @Override
                        public void onError(int error) {
                            DeviceConnection.this.callback.onError(error);
                        }

                        @Override
                        public void onSuccess(int msgId, Object value) {
                            String customCode = new CustomCodeResponse((byte[]) value).getCustomCode();
                            if (TextUtils.isEmpty(customCode)) {
                                Logger.i("查询到客户定制号为空! 使用默认中性定制号");
                                // G0019 is also the only stored code that restartConnect and
                                // sendQueuedTask let through.
                                customCode = "G0019";
                            }

                            Logger.d("客户定制号: " + customCode);
                            params.put("_reserve1", customCode);
                            CustomCodeStore.saveCustomCode(BellApplication.getInstance().getApplicationContext(), params, customCode);

                            if (customCodeListener != null) {
                                customCodeListener.onCustomCodeReceived(customCode);
                            }
                        }
                    });
        }
    }

    /**
     * Resets the attempt count and connects. If isolation is on and a stored code other than G0019
     * exists, it fails with -10003 without opening a channel.
     */
    public void restartConnect() {
        retryAttempt = 1;

        String customCode = CustomCodeStore.getCustomCode(params);
        if (AppConfig.customerIsolation && customCode != null && !customCode.equals("G0019")) {
            handler.sendEmptyMessage(-10003);
            return;
        }

        startGlnkConnect(params, channel, encrypted);
    }

    /**
     * Without a command the task goes out as manufacturer data (-987). A task enqueued while
     * another is in flight waits behind it.
     */
    public void enqueueData(byte[] data, boolean repeat, DeviceCallback callback) {
        ConnectTask task = new ConnectTask(data, repeat, callback);
        taskQueue.offer(task);
    }

    /**
     * With repeat true, the task stays at the head and is resent after each reply until close
     * empties the queue.
     */
    public void enqueueData(int command, byte[] data, boolean repeat, DeviceCallback callback) {
        ConnectTask task = new ConnectTask(command, repeat, data, callback);
        taskQueue.offer(task);
    }

    public void setReconnect(boolean reconnect) {
        this.reconnectEnabled = reconnect;
    }

    @Override
    public void onPermision(int permission) {
        Logger.d("onPermission : " + permission);
        this.permission = permission;
    }

    /**
     * Result 1 starts sending the queue; 2 fails with -10005 when permission was 4096 and with
     * -10004 otherwise; any other value fails with -2. The connect timer is cancelled first in
     * every case, so a late timeout cannot rebuild the channel.
     */
    @Override
    public void onAuthorized(int result) {
        super.onAuthorized(result);

        Logger.i("onAuthorized : " + result);
        if (connectTimer != null) {
            connectTimer.dispose();
        }

        switch (result) {
            case 1:
                sendQueuedTask();
                break;
            case 2:
                if (permission == 4096) {
                    handler.sendEmptyMessage(-10005);
                } else {
                    handler.sendEmptyMessage(-10004); //password error
                }
                break;
            default:
                handler.sendEmptyMessage(-2);
        }
    }

    @Override
    public void onConnected(int code, String message, int value) {
        Logger.i("onConnected ");
    }

    /**
     * A -2 disconnect reconnects after 2 seconds only when reconnect is enabled, tasks remain and
     * fewer than ten retries have been used. Any other disconnect posts 2, which reports error 2
     * and closes.
     */
    @Override
    public void onDisconnected(int result) {
        Logger.i("onDisConnected " + result);
        if (result == -2 && reconnectEnabled && retryCount <= 10 && taskQueue.size() != 0) {
            Logger.d("offline retry : " + retryCount);
            Logger.d("tasklist size = " + taskQueue.size());
            if (connectTimer != null) {
                connectTimer.dispose();
            }

            // The channel is released before the delay so message -3 starts a new one, which
            // resends the head task after authorization.
            closeConnection();
            retryCount++;
            handler.sendEmptyMessageDelayed(-3, 2000);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Manufacturer replies carry no type, so they are posted with message id 0.
     */
    @Override
    public void onIOCtrlByManu(byte[] value) {
        super.onIOCtrlByManu(value);

        Logger.d("onIOCtrlByManu : " + Arrays.toString(value));
        if (Arrays.equals(value, EMPTY_DATA)) {
            Logger.d("useless value");
            return;
        }

        Message msg = Message.obtain();
        msg.obj = value;
        msg.arg1 = 0;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Typed replies keep their ioType as the message id, which DeviceController compares with
     * expected ids such as 478.
     */
    @Override
    public void onIOCtrl(int ioType, byte[] ioBuffer) {
        super.onIOCtrl(ioType, ioBuffer);

        Logger.d("onIOCtrl :  " + Arrays.toString(ioBuffer));
        if (Arrays.equals(ioBuffer, EMPTY_DATA)) {
            Logger.d("useless value");
            return;
        }

        Message msg = Message.obtain();
        msg.obj = ioBuffer;
        msg.arg1 = ioType;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Runs setMetaData and start on an io thread; a nonzero start code posts 2 and fails the
     * connection. In parallel, a 10-second timer posts 0 unless onAuthorized disposes it first.
     */
    private void startGlnkConnect(HashMap<String, Object> params, int channel, boolean encrypt) {

        // 开始连接设备
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Object> e) {
                if (glnkChannel == null) {
                    glnkChannel = new GlnkChannel(DeviceConnection.this);
                }
                // In encrypted mode the password is passed through CryptoUtils.encrypt; otherwise
                // its raw bytes are used.
                if (encrypt) {
                    byte[] password = CryptoUtils.encrypt(String.valueOf(params.get("_passwd")));
                    glnkChannel.setMetaData(String.valueOf(params.get("_gid")).getBytes(),
                            String.valueOf(params.get("_username")).getBytes(), password, channel, 3, 0);
                } else {
                    glnkChannel.setMetaData(String.valueOf(params.get("_gid")).getBytes(),
                            String.valueOf(params.get("_username")).getBytes(),
                            String.valueOf(params.get("_passwd")).getBytes(), channel, 3, 0);
                }
                Logger.i("start to connect device");
                glnkChannel.setModeChangeable(false);
                int code = glnkChannel.start();

                if (code != 0) {
                    ResultUtils.emitError(e, "");
                } else {
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        connectTimer = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long aLong) {

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Sends the head task without removing it; the handler removes it when the reply arrives. An
     * empty queue or released channel closes the connection, and this is how a finished sequence
     * ends.
     */
    private synchronized void sendQueuedTask() {
        if (taskQueue.isEmpty() || glnkChannel == null) {
            close();
            return;
        }

        ConnectTask task = taskQueue.element();
        // From here on, replies and errors go to this task's callback.
        resultCallback = task.callback;

        Logger.i("send data start: " + Arrays.toString(task.data));
        String customCode = CustomCodeStore.getCustomCode(params);

        // The -100 custom-code query skips the isolation check so it can run before any code is
        // stored. Other tasks need isolation off or a stored code equal to G0019; otherwise they
        // fail with -10003.
        switch (task.command) {
            case -987:
                if (AppConfig.customerIsolation && (customCode == null || !customCode.equals("G0019"))) {
                    handler.sendEmptyMessage(-10003);
                    return;
                }
                glnkChannel.sendManuData(task.data);
                break;
            case -100:
                glnkChannel.sendManuData(task.data);
                break;
            default:
                if (AppConfig.customerIsolation && (customCode == null || !customCode.equals("G0019"))) {
                    handler.sendEmptyMessage(-10003);
                    return;
                }
                glnkChannel.sendData(task.command, task.data);
        }

        // A reply must come within 10 seconds, or message 1 either rebuilds the connection or
        // reports error 1.
        Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        sendTimer = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long aLong) {

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Clearing the queue and setting closed stops further sends and keeps later handler messages
     * from calling callbacks again.
     */
    public synchronized void close() {
        taskQueue.clear();
        closeConnection();
        closed = true;
    }

    /**
     * Cancels pending work and timers and stops and releases the channel, but keeps the queue so a
     * reconnect resends the head task.
     */
    private synchronized void closeConnection() {
        Logger.i("close connected");
        disposables.clear();

        if (glnkChannel != null) {
            glnkChannel.stop();
            glnkChannel.release();
            glnkChannel = null;
        }
    }

    /**
     * Holds the connection weakly, so queued messages don't keep it alive; a message that arrives
     * after the connection is collected is dropped.
     */
    private static class ConnectionHandler extends Handler {
        private final WeakReference<DeviceConnection> ownerRef;

        private ConnectionHandler(DeviceConnection owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DeviceConnection owner = ownerRef.get();
            if (owner == null) return;

            // 3 is a reply, -3 an offline reconnect, 2 a failure, 1 a send timeout, 0 a connect
            // timeout, and the remaining negative codes are authorization failures passed to the
            // callback unchanged.
            switch (msg.what) {
                case 3:
                    Logger.d("send data success");

                    // The reply arrived, so the send timeout must not fire. Holding the lock
                    // waits until sendQueuedTask has set the timer of the task just sent.
                    synchronized (owner) {
                        owner.sendTimer.dispose();
                    }
                    if (!owner.closed) {
                        owner.resultCallback.onSuccess(msg.arg1, msg.obj);
                    }
                    // Only tasks enqueued with repeat false are removed. A task flagged true
                    // stays at the head and is the one sent next.
                    if (!owner.taskQueue.isEmpty() && !owner.taskQueue.element().repeat) {
                        owner.taskQueue.poll();
                    }
                    // An empty queue makes this call close the connection.
                    owner.sendQueuedTask();
                    break;
                case -3:
                    Logger.d("offline retry");
                    owner.startGlnkConnect(owner.params, owner.channel, owner.encrypted);
                    break;
                case 2:
                    Logger.d("task fail");
                    if (owner.connectTimer != null && !owner.connectTimer.isDisposed())
                        owner.connectTimer.dispose();
                    if (owner.sendTimer != null && !owner.sendTimer.isDisposed())
                        owner.sendTimer.dispose();
                    if (!owner.closed) {
                        owner.resultCallback.onError(2);
                    }
                    owner.close();
                    break;
                // The whole channel is rebuilt, not only the data resent. With maxRetry 3, the
                // first and second timeouts reconnect and the third reports 1.
                case 1:
                    Logger.i("send data time out");
                    owner.closeConnection();

                    if (owner.retryAttempt < owner.maxRetry) {
                        owner.retryAttempt++;
                        owner.startGlnkConnect(owner.params, owner.channel, owner.encrypted);
                    } else {
                        if (!owner.closed) {
                            owner.resultCallback.onError(1);
                        }
                    }
                    break;
                case 0:
                    Logger.d("connect device time out");
                    owner.closeConnection();

                    if (owner.retryAttempt < owner.maxRetry) {
                        owner.retryAttempt++;
                        owner.startGlnkConnect(owner.params, owner.channel, owner.encrypted);
                    } else {
                        if (!owner.closed) {
                            owner.resultCallback.onError(0);
                        }
                    }
                    break;
                // Raised by restartConnect or sendQueuedTask when the stored custom code does not
                // pass the isolation check.
                case -10003:
                    Logger.e("客户隔离鉴权失败");
                    if (!owner.closed) {
                        owner.resultCallback.onError(msg.what);
                    }
                    owner.close();
                    break;
                case -10004:
                case -10005:
                case -2:
                    Logger.d("authorize fail: " + (msg.what == -10004 ? "password error" : "other"));
                    if (!owner.closed) {
                        owner.resultCallback.onError(msg.what);
                    }
                    owner.close();
                    break;
            }
        }
    }

    /**
     * One queued send. Command -987 or -100 means manufacturer data; any other value is sent
     * with sendData.
     */
    private class ConnectTask {
        private byte[] data;
        private DeviceCallback callback;
        private int command;
        /**
         * Keeps the task at the queue head after its reply, so it is sent again.
         */
        private boolean repeat;

        private ConnectTask(byte[] data, boolean repeat, DeviceCallback callback) {
            this.callback = callback;
            this.data = data;
            this.command = -987;
            this.repeat = repeat;
        }

        private ConnectTask(int command, boolean repeat, byte[] data, DeviceCallback callback) {
            this.callback = callback;
            this.data = data;
            this.command = command;
            this.repeat = repeat;
        }
    }

    /**
     * Called on the handler's thread once the custom-code reply has been stored.
     */
    public interface CustomCodeListener {
        void onCustomCodeReceived(String customCode);
    }
}
