/*
 * Settings screen for one device, which arrives as a serializable map under the "dev_info" extra
 * and is keyed by its "_gid" value. On start it opens a DeviceConnection and queues two requests:
 * the current stream mode and the firmware versions. It saves the versions and shows an upgrade
 * marker when the latest is newer than the current one. Toggling ring or motion alerts sends a
 * combined alarm type to AlarmPushManager, and the result comes back through ConfigHandler, which
 * updates the switches and the per-device preferences. Other rows open dialogs or other screens
 * with the same device map.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.taltalia.bell.adapter.SelectListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AlarmType;
import com.taltalia.bell.common.SelectDialog;
import com.taltalia.bell.connect.DeviceCallback;
import com.taltalia.bell.connect.DeviceConnection;
import com.taltalia.bell.connect.DeviceController;
import com.taltalia.bell.connect.ResultCallback;
import com.taltalia.bell.connect.Responses;
import com.taltalia.bell.db.CustomCodeStore;
import com.taltalia.bell.db.DbHelper;
import com.taltalia.bell.progress.ProgressCallback;
import com.taltalia.bell.progress.impl.ProgressDialogHelper;
import com.taltalia.bell.push.AlarmPushManager;
import com.taltalia.bell.utils.CryptoUtils;
import com.taltalia.bell.utils.LogSender;
import com.taltalia.bell.utils.Logger;
import com.taltalia.bell.utils.MessageSender;
import com.taltalia.bell.utils.PreferenceStore;
import com.simaran.smartvdp.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Screen with one click handler for every bound control; most fields hold the state shared between
 * the click handlers, the device callbacks and ConfigHandler.
 */
public class ConfigActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.bt_del_device)
    Button btDelDevice;
    @BindView(R.id.iv_ring_alert)
    ImageView ivRingAlert;
    @BindView(R.id.ll_modify_password)
    LinearLayout llModifyPassword;
    @BindView(R.id.ll_config_wifi)
    LinearLayout llConfigWifi;
    @BindView(R.id.ll_setting)
    LinearLayout llSetting;
    @BindView(R.id.tv_dev_name)
    TextView tvDevName;
    @BindView(R.id.iv_upgrade)
    ImageView ivUpgrade;
    @BindView(R.id.bt_syn_time)
    Button btSynTime;
    @BindView(R.id.iv_move_alert)
    ImageView ivMoveAlert;
    @BindView(R.id.ll_bit_switch)
    LinearLayout llBitSwitch;
    @BindView(R.id.ll_select_lock_num)
    LinearLayout llSelectLockNum;
    @BindView(R.id.tv_bit_current)
    TextView tvBitCurrent;
    @BindView(R.id.ll_upgrade)
    LinearLayout llUpgrade;
    @BindView(R.id.tv_lock_num)
    TextView tvLockNum;
    @BindView(R.id.tv_dev_config)
    TextView tvDevConfig;
    @BindView(R.id.rl_move_alert)
    RelativeLayout rlMoveAlert;
    @BindView(R.id.rl_ring_alert)
    RelativeLayout rlRingAlert;

    /**
     * Bottom dialog currently shown by showSelectDialog, kept so the cancel text and a list click
     * can both dismiss it.
     */
    private Dialog dialog;
    /**
     * Index into bitStreamNames, 0 or 1; it doubles as the preselected row in the stream dialog
     * and the label shown in tvBitCurrent.
     */
    private int bitStreamIndex = 0;
    /**
     * Name chosen by the last switch request, compared by reference with bitStreamNames entries
     * when the reply arrives.
     */
    private String bitStreamMode;
    private String[] bitStreamNames;
    /**
     * 1 or 2 as saved in PreferenceStore; the dialog preselects row lockNumber - 1.
     */
    private int lockNumber = 1;
    private String[] lockNumberNames = {"1", "2"};
    private String[] talkModeNames = new String[2];

    private HashMap<String, Object> devInfo = null;
    private String gid;

    /**
     * Mirror of the switch images; toggleRingAlert and toggleMoveAlert read both flags to build
     * the combined alarm type, so they must stay in step with the preferences.
     */
    private boolean ringAlertOn;
    private boolean moveAlertOn;

    /**
     * True when the ring switch was pressed last, false for the motion switch; showPushResult uses
     * it to pick which toast family to show.
     */
    private boolean ringMode = true;
    /**
     * Holds the alarm type last requested through buildAlarmBean; ConfigHandler reads its
     * alarmtype to decide which switches to set once the push request succeeds.
     */
    private BeanCollections.DeviceBean deviceBean;
    private String latestVersion;
    private String currentVersion;

    /**
     * Connection opened by loadDeviceState; the cancel hook on the progress dialog closes it and
     * sets it to null.
     */
    private DeviceConnection deviceSession;

    /**
     * Receives push results posted from the AlarmPushManager callbacks so the view updates run in
     * handleMessage.
     */
    ConfigHandler handler = new ConfigHandler(this);
    private LTPushSevices pushService;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The caller must pass the map under "dev_info"; gid is taken from its "_gid" entry and
        // used as the key for every preference and store lookup below.
        devInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("dev_info");
        gid = (String) devInfo.get("_gid");

        // The password is masked in the log; only id, gid, user name and channels are written.
        Logger.log("devinfo  id:" + devInfo.get("_id") + " gid: " + devInfo.get("_gid") + " username: " + devInfo.get("_username") + " pwd: ******" + " channel: " + devInfo.get("_channels"));
        // The motion alert row is hidden on this screen, though its switch state is still kept and
        // sent with every alarm type.
        rlMoveAlert.setVisibility(View.GONE);
        // Must run before loadDeviceState because the failure path reads bitStreamNames to reset
        // the label.
        initBitStreamOptions();
        // Loads without encryption; if the user cancels the progress dialog the session is closed
        // so no late reply touches this screen.
        loadDeviceState(false, new ProgressDialogHelper(this) {
            @Override
            public void onLoadCancelled() {
                super.onLoadCancelled();
                deviceSession.close();
                deviceSession = null;
            }
        });
    }


    /**
     * Static with a weak reference so a pending message does not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class ConfigHandler extends Handler {
        private final WeakReference<ConfigActivity> activityRef;

        private ConfigHandler(ConfigActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfigActivity activity = activityRef.get();

            if (activity != null) {
                // The toast is shown for every message, success or not, before the switches are
                // touched.
                activity.showPushResult(msg.what);//push开关结果提示

                activity.hideLoading();
                // Only code 1 (success) changes the switches; a failure code leaves images, flags
                // and preferences as they were.
                switch (msg.what) {
                    case 1:
                        // The alarm type requested in deviceBean decides the new state; for
                        // example types[1] means ring off and motion on, so the ring preference is
                        // stored as off and the motion preference as on.
                        if (activity.deviceBean.alarmtype == AlarmType.types[0]) {//响铃推送
                            activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
                            activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
                            activity.ringAlertOn = true;
                            activity.moveAlertOn = false;
                            PreferenceStore.getInstance(activity).setRingAlertOff(activity.gid, false);
                            PreferenceStore.getInstance(activity).setMoveAlertOff(activity.gid, true);
                        } else if (activity.deviceBean.alarmtype == AlarmType.types[1]) {//关闭响铃推送
                            activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
                            activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
                            activity.ringAlertOn = false;
                            activity.moveAlertOn = true;
                            PreferenceStore.getInstance(activity).setRingAlertOff(activity.gid, true);
                            PreferenceStore.getInstance(activity).setMoveAlertOff(activity.gid, false);

                        } else if (activity.deviceBean.alarmtype == AlarmType.types[2]) {//响铃+移动推送
                            activity.ivRingAlert.setImageResource(R.drawable.btn_switch_on);
                            activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
                            activity.ringAlertOn = true;
                            activity.moveAlertOn = true;
                            PreferenceStore.getInstance(activity).setRingAlertOff(activity.gid, false);
                            PreferenceStore.getInstance(activity).setMoveAlertOff(activity.gid, false);
                        } else if (activity.deviceBean.alarmtype == AlarmType.types[3]) {//关闭响铃+移动推送
                            activity.ivRingAlert.setImageResource(R.drawable.btn_switch_off);
                            activity.ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
                            activity.ringAlertOn = false;
                            activity.moveAlertOn = false;
                            PreferenceStore.getInstance(activity).setRingAlertOff(activity.gid, true);
                            PreferenceStore.getInstance(activity).setMoveAlertOff(activity.gid, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Chooses the message from the switch that was pressed and the direction requested: in ring
     * mode types[0] and types[2] mean the ring alert was being turned on, types[1] and types[3]
     * that it was being turned off. A state of 1 gives the success text, any other value the
     * failure text.
     */
    private void showPushResult(int state) {
        if (ringMode) {
            if (deviceBean.alarmtype == AlarmType.types[0] || deviceBean.alarmtype == AlarmType.types[2]) {
                if (state == 1) {
                    showToast(getResources().getString(R.string.DM_OpenPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_OpenPush_Fail));
                }
            } else if (deviceBean.alarmtype == AlarmType.types[1] || deviceBean.alarmtype == AlarmType.types[3]) {
                if (state == 1) {
                    showToast(getResources().getString(R.string.DM_ClosePush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_ClosePush_Fail));
                }
            }
        } else {

            // In motion mode the motion flag is on for types[1] and types[2] and off for types[0]
            // and types[3].
            if (deviceBean.alarmtype == AlarmType.types[1] || deviceBean.alarmtype == AlarmType.types[2]) {
                if (state == 1) {
                    showToast(getResources().getString(R.string.DM_OpenMotionPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_OpenMotionPush_Fail));
                }
            } else if (deviceBean.alarmtype == AlarmType.types[0] || deviceBean.alarmtype == AlarmType.types[3]) {
                if (state == 1) {
                    showToast(getResources().getString(R.string.DM_CloseMotionPush_Success));
                } else {
                    showToast(getResources().getString(R.string.DM_CloseMotionPush_Fail));
                }
            }
        }
    }

    /**
     * ButterKnife routes every listed view to this method, so each id here needs a matching case
     * below.
     */
    @OnClick({R.id.iv_back, R.id.bt_del_device, R.id.iv_ring_alert, R.id.ll_modify_password, R.id.ll_config_wifi, R.id.ll_setting,
            R.id.bt_syn_time, R.id.iv_move_alert, R.id.ll_bit_switch, R.id.ll_select_lock_num, R.id.ll_upgrade})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_del_device://删除设备

                // Deletion is refused while either alert preference is still on, so the user must
                // turn both switches off first.
                if (!PreferenceStore.getInstance(this).isRingAlertOff(gid)|| !PreferenceStore.getInstance(this).isMoveAlertOff(gid)) {
                    showToast(getString(R.string.DM_Turn_Off_Ring_Alerts_First));
                }else {
                    new AlertDialog.Builder(ConfigActivity.this).setTitle(getString(R.string.DM_Confirm_to_delete))
                            .setPositiveButton(getString(R.string.DM_Device_Delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes only the local row whose _id matches this device,
                                    // then returns to the main tab screen.
                                    DbHelper db = new DbHelper(ConfigActivity.this);

                                    db.execute("delete from tb_device where _id=?",
                                            new Object[]{String.valueOf(devInfo.get("_id"))});
                                    db.close();
                                    startActivity(new Intent(ConfigActivity.this, MainTabActivity.class));
                                }
                            })
                            .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                }
                break;

            case R.id.iv_ring_alert://更改响铃推送开关状态
                toggleRingAlert();

                break;

            case R.id.iv_move_alert://更改移动推送开关状态
                toggleMoveAlert();
                break;

            case R.id.ll_modify_password://跳转修改密码界面
                Intent passwordIntent = new Intent(this, DoorPasswordActivity.class);
                passwordIntent.putExtra("dev", devInfo);
                startActivity(passwordIntent);
                break;

            case R.id.ll_config_wifi://跳转WIFI配置界面
                // The Wi-Fi screen is opened from the task's doSend callback rather than directly;
                // it receives the gid and a marker naming this screen as the caller.
                LogSender.start(this, new LogSender.LogSendTask(this) {
                    @Override
                    public void doSend() {
                        Intent wifiIntent = new Intent(ConfigActivity.this, WifiInfoActivity.class);
                        wifiIntent.putExtra("GID", gid);
                        wifiIntent.putExtra("before", "ConfigActivity");
                        startActivity(wifiIntent);
                    }
                });
                break;
            case R.id.ll_setting://跳转编辑界面
                Intent editIntent = new Intent(this, EditActivity.class);
                editIntent.putExtra("dev", devInfo);
                startActivity(editIntent);
                break;
            case R.id.bt_syn_time://同步时间
                // The loading indicator is hidden on both the result and the error path, so every
                // request ends with the indicator gone.
                showLoading();
                DeviceController.getInstance(this).syncTime(devInfo, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        hideLoading();
                        showToastRes(R.string.DM_Synchronization_Success);

                    }

                    @Override
                    public void onError(int errorCode) {
                        hideLoading();
                        showToastRes(R.string.DM_Synchronization_Fail);
                    }
                });
                break;

            case R.id.ll_bit_switch://切换码流
                // The dialog preselects the current bitStreamIndex; a pick starts switchBitStream
                // with a progress dialog that closes on success or failure.
                showSelectDialog(getResources().getString(R.string.DM_PreviewMode), bitStreamNames,
                        bitStreamIndex, new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                ProgressDialogHelper progressCallback=new ProgressDialogHelper(ConfigActivity.this){
                                    @Override
                                    public void onFailure(Object e) {
                                        super.onFailure(e);

                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        super.onSuccess(o);

                                    }
                                };
                                switchBitStream(index,progressCallback);
                            }
                        });
                break;
            case R.id.ll_select_lock_num://选择电控锁 lockNumber=1单电控锁用户，lockNumber=2双电控锁用户
                // A stored value of -1 means nothing was chosen yet, and the dialog then defaults
                // to one lock.
                if (PreferenceStore.getInstance(this).getLockNumber(gid) != -1) {
                    lockNumber = PreferenceStore.getInstance(this).getLockNumber(gid);
                }else{
                    lockNumber = 1;
                }
                // Row index is lockNumber - 1, so a stored 2 preselects the second entry.
                showSelectDialog(getString(R.string.DM_Lock_Number), lockNumberNames, lockNumber - 1, new SelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        tvLockNum.setText(lockNumberNames[index]);
                        lockNumber = index;
                        // Stores the row index plus one, so picking the first row "1" saves 1 and
                        // the second saves 2; onResume reads this value back for the label.
                        PreferenceStore.getInstance(ConfigActivity.this).setLockNumber(gid, index + 1);
                    }
                });
                break;

            case R.id.ll_upgrade://版本升级
                // The screen gets both version strings and is started for a result with request
                // code 0.
                Intent upgradeIntent = new Intent(this, DeviceUpgradeActivity.class);
                upgradeIntent.putExtra("dev_info", devInfo);
                upgradeIntent.putExtra("dev_current_version", currentVersion);
                upgradeIntent.putExtra("dev_latest_version", latestVersion);
                startActivityForResult(upgradeIntent, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Empty here; onResume still calls it after reloading the device map.
     */
    @Override
    protected void reloadDevice() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the map from CustomCodeStore each time the screen comes back, so edits made on
        // other screens (name, version) show up.
        if (!TextUtils.isEmpty(gid)) {
            devInfo = CustomCodeStore.getDevInfo(ConfigActivity.this, gid);
            reloadDevice();
        }

        // Same -1 rule as the lock dialog: an unset value shows "1".
        if (PreferenceStore.getInstance(this).getLockNumber(gid) != -1) {
            lockNumber = PreferenceStore.getInstance(this).getLockNumber(gid);
            tvLockNum.setText(String.valueOf(lockNumber));
        }else {
            tvLockNum.setText("1");
        }
        tvDevName.setText((String) devInfo.get("_name"));


        // Recomputes the upgrade marker from the freshly loaded "_version" entry.
        refreshUpgradeState();
    }

    /**
     * Fills the given bean, or a new one if null, with the device name, gid and requested alarm
     * type; the caller keeps using deviceBean, so the bean is changed in place.
     */
    private BeanCollections.DeviceBean buildAlarmBean(BeanCollections.DeviceBean bean, String alarmType) {
        if (bean == null) {
            bean = new BeanCollections.DeviceBean();
        }
        bean.comid = "YOUR_PUSH_COM_ID";
        bean.devname = (String) devInfo.get("_name");
        bean.devno = (String) devInfo.get("_gid");
        bean.alarmtype = alarmType;
        return bean;
    }

    /**
     * Restores both switches and flags from the stored preferences; a device with no stored
     * preference shows whatever isRingAlertOff and isMoveAlertOff return for it.
     */
    private void updateAlarmSwitches() {
        if (PreferenceStore.getInstance(this).isRingAlertOff(gid)) {
            ivRingAlert.setImageResource(R.drawable.btn_switch_off);
            ringAlertOn = false;
        } else {
            ivRingAlert.setImageResource(R.drawable.btn_switch_on);
            ringAlertOn = true;
        }
        if (PreferenceStore.getInstance(this).isMoveAlertOff(gid)) {
            ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
            moveAlertOn = false;
        } else {
            ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
            moveAlertOn = true;
        }
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a bottom sheet dialog holding a list and a title; the tv_adddev text acts as the
     * cancel button.
     */
    protected void showSelectDialog(String title, String[] list, int idx, SelectDialog.ItemSelectListener listener) {
        LinearLayout view = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
        TextView tvCancel = view.findViewById(R.id.tv_adddev);
        TextView tvDialogTitle = view.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(title);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView lvSelectList = view.findViewById(R.id.lv_adddev);
        bindSelectList(lvSelectList, list, idx, listener);

        // The new dialog replaces the field before it is shown, so cancel and item clicks dismiss
        // this dialog and not an earlier one.
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // dialog显示在底部
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and content height, anchored to the bottom by the gravity set above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * The adapter marks curIdx as selected; a click moves the mark, closes the dialog, then hands
     * the clicked index to the listener.
     */
    private void bindSelectList(ListView listView, String[] items, int curIdx, SelectDialog.ItemSelectListener listener) {
        SelectListAdapter adapter = new SelectListAdapter(this, items, curIdx);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // The mark is updated before dismissing, so reopening the same adapter would show
                // the new choice.
                adapter.selectedIndex = index;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                listener.onItemSelected(index);
            }

        });
    }

    /**
     * Creates the bean used by the alarm toggles and loads the two stream mode labels, index 0 and
     * index 1, whose order matches the device's stream byte.
     */
    private void initBitStreamOptions() {
        deviceBean = new BeanCollections.DeviceBean();
        bitStreamNames = new String[2];
        bitStreamNames[0] = getResources().getString(R.string.DM_Preview_AoWithVo);
        bitStreamNames[1] = getResources().getString(R.string.DM_Preview_PicWithVo);

        talkModeNames[0] = getResources().getString(R.string.DM_Push_Talk);
        talkModeNames[1] = getResources().getString(R.string.DM_Full_duplex_Speech);


        // Sets the switches from preferences before any device reply arrives.
        updateAlarmSwitches();
    }

    /**
     * Maps the chosen row to a device stream type: row 0 sends type 0 and row 1 sends type 2, for
     * example picking the second entry sends 2. The label and bitStreamIndex change only after the
     * device confirms.
     */
    protected synchronized void switchBitStream(int trgBitStreamIdx, ProgressDialogHelper progressCallback) {
        progressCallback.showProgress();
        // Any index other than 1 keeps type 0.
        int type = 0;//默认为主码流
        switch (trgBitStreamIdx) {
            case 0:
                bitStreamMode = bitStreamNames[0];
                break;
            case 1:
                bitStreamMode = bitStreamNames[1];
                break;
        }
        Logger.log("switchBitStreamMode--开始切换码流" + trgBitStreamIdx);
        if (trgBitStreamIdx == 1) {
            type = 2;
        }

        // onResult casts the reply to byte[] for logging, so the controller must deliver a byte
        // array here.
        DeviceController.getInstance(this).switchBitStream(type, devInfo, new ResultCallback() {
            @Override
            public void onResult(Object data) {

                progressCallback.onSuccess(data);

                Logger.log("onsuccess" + Arrays.toString((byte[]) data));
                // Reference comparison works because bitStreamMode was assigned one of these same
                // array elements above.
                if (bitStreamMode == bitStreamNames[0]) {
                    bitStreamIndex = 0;
                    tvBitCurrent.setText(bitStreamNames[0]);
                } else if (bitStreamMode == bitStreamNames[1]) {
                    bitStreamIndex = 1;
                    tvBitCurrent.setText(bitStreamNames[1]);
                }
            }

            @Override
            public void onError(int errorCode) {
                progressCallback.onFailure(errorCode);
                // DeviceConnection reports a connect timeout as 0 and a reply timeout as 1; those
                // get the timeout message, every other code the generic failure message.
                if (errorCode == 0 || errorCode == 1)
                    showToast(getString(R.string.DM_ModifyInfo_Timeout));
                else
                    showToast(getString(R.string.DM_EditPwd_Fail));
                Logger.log("onFailed   errCode:" + errorCode);
            }
        });
    }

    /**
     * Flips the ring alert and keeps the motion alert as it is, then sends the combined type; for
     * example ring on and motion on gives types[1], ring off with motion on. The result reaches
     * the switches only through ConfigHandler.
     */
    private void toggleRingAlert() {
        ringMode = true;
        String alarmType;
        showLoading();
        pushService = LTPushSevices.getSingleton();
        if (ringAlertOn) {//如果一铃推送开则关闭
            if (moveAlertOn) {
                alarmType = AlarmType.types[1];//关一铃开移动
            } else {
                alarmType = AlarmType.types[3];//关一铃 关移动
            }

        } else {//一铃关开启
            if (moveAlertOn) {
                alarmType = AlarmType.types[2];//开一铃开移动
            } else {
                alarmType = AlarmType.types[0];//开一铃关移动
            }

        }
        // Updates deviceBean so ConfigHandler and showPushResult see the requested type when the
        // result arrives.
        buildAlarmBean(deviceBean, alarmType);
        AlarmPushManager.getInstance().setPushState(devInfo, alarmType, suc -> notifyRingAlertResult(suc));
    }

    /**
     * Success is sent as 1 and failure as -11 through the handler; handleMessage treats only 1 as
     * success.
     */
    private void notifyRingAlertResult(boolean suc) {
        MessageSender.send(handler, suc ? 1 : -11);
    }

    /**
     * Mirror of toggleRingAlert for the motion switch; for example motion on and ring off gives
     * types[3], both off.
     */
    private void toggleMoveAlert() {
        ringMode = false;
        String alarmType;
        showLoading();
        pushService = LTPushSevices.getSingleton();
        if (moveAlertOn) {//如果一移动启动则关闭
            if (ringAlertOn) {
                alarmType = AlarmType.types[0];//关移动 开一铃
            } else {
                alarmType = AlarmType.types[3];//关移动 关一铃
            }
        } else {//移动关闭则启动
            if (ringAlertOn) {//开一铃开移动
                alarmType = AlarmType.types[2];
            } else {//开移动 关一铃
                alarmType = AlarmType.types[1];
            }
        }
        buildAlarmBean(deviceBean, alarmType);
        AlarmPushManager.getInstance().setPushState(devInfo, alarmType, suc -> notifyMoveAlertResult(suc));
    }

    private void notifyMoveAlertResult(boolean suc) {
        MessageSender.send(handler, suc ? 1 : -11);
    }

    /**
     * Creates the session, registers a connection error handler, queues the stream query and the
     * version query, and only then starts the connection with restartConnect, so both requests are
     * queued before connecting.
     */
    private void loadDeviceState(boolean encrypt, ProgressCallback callback) {
        callback.showProgress();

        deviceSession = new DeviceConnection();
        // One retry with reconnect enabled; a connection error hides the progress, resets the
        // stream label and recomputes the upgrade marker from stored data.
        deviceSession.setMaxRetry(1);
        deviceSession.setReconnect(true);
        deviceSession.connect(devInfo, encrypt, new DeviceCallback() {
            @Override
            public void onSuccess(int cmd, Object data) {
            }

            @Override
            public void onError(int e) {
                callback.hideProgress();
                showQueryFailure(e);
                refreshUpgradeState();
            }
        });
        byte[] data = null;
        try {
            data = CryptoUtils.buildBitStreamQuery();
        } catch (IOException e) {
            e.printStackTrace();
            // If building the query fails, nothing is queued and the connection is never started.
            return;
        }
        Logger.log("ProtocolSendData" + Arrays.toString(data));
        deviceSession.enqueueData(data, false, new DeviceCallback() {
            @Override
            public void onSuccess(int cmd, Object data) {
                byte[] msgData = (byte[]) data;
                Logger.log("onsuccess" + Arrays.toString(msgData));
                // The current stream mode is the fourth byte of the reply: 0 or 1 selects the
                // matching label, and any other value keeps the previous index.
                byte b = msgData[3];
                Logger.log("curBitStream:" + Arrays.toString(msgData));
                switch (b) {
                    case 0:
                        bitStreamIndex = 0;
                        break;
                    case 1:
                        bitStreamIndex = 1;
                        break;
                }
                tvBitCurrent.setText(bitStreamNames[bitStreamIndex]);
                Logger.log("curBitStream:" + bitStreamIndex);
            }

            @Override
            public void onError(int e) {
                callback.hideProgress();
                showQueryFailure(e);
                refreshUpgradeState();
            }
        });

        // Four zero bytes sent as the body of command 469.
        byte[] versionQueryData = new byte[4];

        deviceSession.enqueueData(469, versionQueryData, false, new DeviceCallback() {
            @Override
            public void onSuccess(int cmd, Object data) {
                // Progress is reported as finished only by the version reply, so the dialog closes
                // once both queued requests have been answered.
                callback.onSuccess(null);
                byte[] msgData = (byte[]) data;
                Responses.VersionResponse versionInfo = null;
                try {
                    //解析，属性分别取  latestVersion  和  currentVersion
                    versionInfo = new Responses.VersionResponse(msgData);
                    // Both values are also saved to CustomCodeStore, and the map is reloaded so
                    // refreshUpgradeState reads the new "_version" entry.
                    latestVersion = versionInfo.latestVersion;
                    currentVersion = versionInfo.currentVersion;

                    CustomCodeStore.saveVersion(ConfigActivity.this, devInfo, currentVersion, latestVersion);

                    // A parse failure is caught and logged, leaving the old versions in place.
                    devInfo = CustomCodeStore.getDevInfo(ConfigActivity.this, gid);
                    refreshUpgradeState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log("版本查询成功 : " + (versionInfo != null ? versionInfo.toString() : null));
            }

            @Override
            public void onError(int e) {
                refreshUpgradeState();
                callback.hideProgress();
            }
        });
        deviceSession.restartConnect();
    }

    /**
     * Logs the code, puts the label back to the current index, and shows a timeout or failure
     * toast depending on the code.
     */
    private void showQueryFailure(int e) {
        Logger.log("onFailed   errCode:" + e);
        tvBitCurrent.setText(bitStreamNames[bitStreamIndex]);
        // -10003 gets no toast; the label is still reset above. DeviceConnection reports a
        // connect timeout as 0 and a reply timeout as 1.
        if (e == -10003) {

        } else if (e == 0 || e == 1) {
            showToast(getString(R.string.DM_Preview_Get_timeout));
        } else {
            showToast(getString(R.string.DM_Preview_Get_Failed));
        }
    }

    /**
     * Reads "_version" stored as "current,latest" and shows the upgrade icon only when latest is
     * numerically greater; for example "105,107" gives 107 - 105 = 2 > 0, so the icon is visible.
     */
    private void refreshUpgradeState() {
        // A missing entry becomes the text "null", which splits into one part and leaves the
        // fields as they were.
        String version = String.valueOf(devInfo.get("_version"));
        String[] split = version.split(",");

        // Any value that does not split into exactly two parts keeps the versions already held in
        // the fields.
        if (split.length == 2) {
            currentVersion = split[0];//当前版本
            latestVersion = split[1];//最新版本
        }
        // Integer.valueOf needs both parts to be decimal integers; equal or older latest versions
        // hide the icon.
        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(currentVersion) && (Integer.valueOf(latestVersion) - Integer.valueOf(currentVersion)) > 0) {
            ivUpgrade.setVisibility(View.VISIBLE);
        } else {
            ivUpgrade.setVisibility(View.GONE);
        }
    }

}
