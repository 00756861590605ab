/*
 * Collects a device's name, GID, login and channel after Wi-Fi setup and saves it as a new row in
 * tb_device. Fields start with default strings; an _id extra loads an existing row's GID and
 * login, and a GID extra then overrides the GID. The channel picker reports a list position, which
 * is shown by name and kept as a channel value through ChannelConfig. Confirm checks for blanks
 * and duplicates, inserts the row, sets CallState.gid, schedules a connect three seconds later,
 * and opens the main tab.
 */
package com.taltalia.bell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.model.CallState;
import com.taltalia.bell.db.DbHelper;
import com.taltalia.bell.config.ChannelConfig;
import com.taltalia.bell.widget.ChannelPickerDialog;
import com.taltalia.bell.utils.DeviceConnector;
import com.taltalia.bell.utils.LayoutUtils;
import com.taltalia.bell.utils.Logger;
import com.simaran.smartvdp.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AfterWifiConfigDeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private ChannelPickerDialog channelDialog;
    private ImageView channelsIcon;
    private Button confirmButton;
    private ImageView cancelIcon;
    private EditText devNameEdit;
    private EditText gidEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageView showPwdIcon;
    private TextView channelText;
    /**
     * Row loaded in initData when an _id extra is present; stays null otherwise.
     */
    private HashMap<String, Object> deviceInfo = null;
    private boolean isShowPwd = false;
    private HashMap<String, Integer> gidChannelMap = new HashMap<>();
    /**
     * Kept as a channel value, not a list index; toIndex turns it into a position for the text and
     * the dialog.
     */
    private int channelValue = 1;

    /**
     * Display names indexed by picker position; changeChannel reads them by that index.
     */
    private String[] channels = ChannelConfig.channelNames;
    private int[] channelValues = ChannelConfig.channelValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add_after_config_wifi);
        initViews();
        initListeners();
        initData();
        BellApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initViews() {
        devNameEdit = findViewById(R.id.et_dev_name);
        gidEdit = findViewById(R.id.et_GID);
        usernameEdit = findViewById(R.id.et_dev_username);
        passwordEdit = findViewById(R.id.et_dev_userpwd);
        channelText = findViewById(R.id.tv_after_wifi_config_dev_channel);
        channelsIcon = findViewById(R.id.iv_channels);
        showPwdIcon = findViewById(R.id.iv_show_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelIcon = findViewById(R.id.iv_config_device_cancel);
        // The channel text is the visible picker trigger; the icon is hidden but keeps its
        // listener.
        channelText.setVisibility(View.VISIBLE);
        channelsIcon.setVisibility(View.GONE);

        channelDialog = new ChannelPickerDialog(this);
        channelDialog.setTitleText(getString(R.string.DM_Device_Channel));

        // In right-to-left layouts the fields are right-aligned and the cursor goes to the end of
        // the name.
        if (LayoutUtils.isRtl()) {
            devNameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            usernameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            gidEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            devNameEdit.requestFocus();
            devNameEdit.setSelection(devNameEdit.getText().toString().length());
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        channelText.setOnClickListener(this);
        channelsIcon.setOnClickListener(this);
        showPwdIcon.setOnClickListener(this);
        channelDialog.setListener(this::onChannelSelected);
    }

    /**
     * position is in channels. It is shown as is and stored as a channel value.
     */
    private void onChannelSelected(int position) {
        changeChannel(position);
        channelValue = ChannelConfig.toChannelValue(position);
    }

    @Override
    protected void initData() {
        changeChannel(ChannelConfig.toIndex(channelValue));
        devNameEdit.setText(getString(R.string.OT_Default_DeviceName));
        usernameEdit.setText(getString(R.string.OT_Default_Username));
        passwordEdit.setText(getString(R.string.OT_Default_Password));
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Intent intent = getIntent();
        String id = intent.getStringExtra("_id");
        // A missing or blank _id means a new device, so the default texts stay.
        if (null == id || "".equals(id.trim())) {

        } else {
            DbHelper db = new DbHelper(this);
            deviceInfo = db.queryOne("select * from tb_device where _id=?", new String[]{id});
            db.close();
            gidEdit.setText(deviceInfo.get("_gid") + "");
            usernameEdit.setText(deviceInfo.get("_username") + "");
            passwordEdit.setText(deviceInfo.get("_passwd") + "");
        }

        // Applied after the database row, so a GID extra wins over the stored _gid.
        String gid = intent.getStringExtra("GID");
        if (null != gid)
            gidEdit.setText(gid);
        // The dialog opens with the current channel selected.
        channelDialog.setItems(channels, ChannelConfig.toIndex(channelValue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_channels:
            case R.id.tv_after_wifi_config_dev_channel:
                channelDialog.show();
                break;
            case R.id.btn_confirm:
                // On failure a toast has already been shown and the form stays open; on success
                // the result is set and the main tab opened, without finishing this screen.
                if (isConfirmSave()) {
                    setResult(Activity.RESULT_OK);
                    startActivity(new Intent(this, MainTabActivity.class));
                }
                break;
            case R.id.iv_show_pwd:
                showPwd();
                break;
            case R.id.iv_config_device_cancel:
                goMainTab();
                break;
        }
    }

    private void goMainTab() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles between masked and plain text and swaps the icon to match, then puts the cursor at
     * the end of the text.
     */
    private void showPwd() {
        if (isShowPwd) {
            isShowPwd = false;
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.btn_show_password_big);
        } else {
            isShowPwd = true;
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        CharSequence pwd = passwordEdit.getText();
        passwordEdit.setSelection(pwd.length());

    }

    /**
     * Returns true only when a row was inserted. Fields are checked in the order name, GID,
     * username, password, and only the first blank one is reported; whitespace-only text counts as
     * blank because of trim.
     */
    private boolean isConfirmSave() {
        boolean isSuccess = true;
        String devName = devNameEdit.getText().toString();
        String devGid = gidEdit.getText().toString();
        String devUsername = usernameEdit.getText().toString();
        String devPwd = passwordEdit.getText().toString();
        gidChannelMap.put(devGid, 0);
        if (null == devName || "".equals(devName.trim())) {
            Toast.makeText(this, R.string.DM_Input_Device_Name, Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else if (null == devGid || "".equals(devGid.trim())) {
            Toast.makeText(this, R.string.DM_Input_GID, Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else if (null == devUsername || "".equals(devUsername.trim())) {
            Toast.makeText(this, R.string.DM_Input_Username, Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else if (null == devPwd || "".equals(devPwd.trim())) {
            Toast.makeText(this, R.string.DM_Input_Pwd, Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else {
            DbHelper db = new DbHelper(this);
            // Both lookups run before either is tested; a name clash is reported before a GID
            // clash, so when both exist only the device-exist toast shows.
            HashMap<String, Object> deviceNameExist = db.queryOne("select * from tb_device where _name=?", new String[]{devName});
            HashMap<String, Object> deviceGidExist = db.queryOne("select * from tb_device where _gid=?", new String[]{devGid});
            if (deviceNameExist == null && deviceGidExist == null) {
                Logger.info("insert channels AfterWifiConfigDeviceAddActivity ==> " + channelValue);
                // _channels stores the channel value, the same form that initData
                // converts back with toIndex.
                db.execute("insert into tb_device (_id,_name,_gid,_ip,_port,_username,_passwd,_channels,_alarmSW,_alarmCount,_validation,_status,_version,_type,_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{null, devName, devGid, "", "", devUsername, devPwd, channelValue, 0, 0, 0, "", "", "", "", "G0019"});
                // Records the new GID in shared call state before the delayed connect.
                CallState.gid = devGid;
                connectAfterDelay(devGid);
            } else if (deviceNameExist != null) {
                Toast.makeText(this, R.string.DM_Device_Exist, Toast.LENGTH_SHORT).show();
                isSuccess = false;
            } else if (deviceGidExist != null) {
                Toast.makeText(this, R.string.DM_GID_Exist, Toast.LENGTH_SHORT).show();
                isSuccess = false;
            }
            // The helper is closed on both the insert and the duplicate paths.
            db.close();
        }
        return isSuccess;
    }

    /**
     * Any child screen returning RESULT_OK must carry a result string, which fills the GID field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String gid = data.getExtras().getString("result");
            gidEdit.setText(gid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * super finishes this screen, then the main tab is opened instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goMainTab();
    }

    /**
     * index must be a valid position in channels, or the array lookup throws.
     */
    private void changeChannel(int index) {
        channelText.setText(channels[index]);
    }

    /**
     * The timer emits once after three seconds on the io scheduler and is observed on the main
     * thread, where connect(gid) runs. The subscription is not kept, so the connect still happens
     * after this screen has moved on; errors are ignored.
     */
    private void connectAfterDelay(String gid) {
        Observable.timer(3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTimer(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void onTimer(Long aLong) {
                        DeviceConnector.getInstance().connect(gid);
                    }
                });
    }
}
