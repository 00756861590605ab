/*
 * Connects ConfigActivity's fields to the views of its layout and sends taps on the clickable ones
 * to a single onClick, which must dispatch on the clicked view's id. The constructor runs each
 * lookup against source, fails on the first view that is missing or of the wrong type, and keeps
 * every clickable view in a field of its own. unbind reverses the work: it clears the activity's
 * fields and detaches each stored listener, and it may run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simaran.smartvdp.R;

/**
 * Binds the eighteen ConfigActivity fields and routes clicks on eleven of those views to onClick.
 * The text views, the upgrade badge and the two alert rows get no listener.
 */
public class ConfigActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind depends on it.
   */
  private ConfigActivity target;

  /**
   * Each of these eleven fields holds one view that got a listener, so unbind can remove it; views
   * bound without a listener need no entry here.
   */
  private View ivBackView;
  private View btDelDeviceView;
  private View ivRingAlertView;
  private View llModifyPasswordView;
  private View llConfigWifiView;
  private View llSettingView;
  private View btSynTimeView;
  private View ivMoveAlertView;
  private View llBitSwitchView;
  private View llSelectLockNumView;
  private View llUpgradeView;

  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    // Reused for every clickable lookup; its value matters only until the matching field and
    // listener are set.
    View view;
    // Looks up the view once and uses it for both the typed field and the listener; the
    // description string only feeds the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    // castView throws if the view is not an ImageView, so changing the layout to another widget
    // type fails here at bind time rather than later at use.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener ignores further taps on any debounced view until the main thread has
    // handled its re-enable step, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The delete button and every clickable view below follow the same steps: find, cast to the
    // field's type, store the view, attach the listener.
    view = Utils.findRequiredView(source, R.id.bt_del_device, "field 'btDelDevice' and method 'onClick'");
    target.btDelDevice = Utils.castView(view, R.id.bt_del_device, "field 'btDelDevice'", Button.class);
    btDelDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ring_alert, "field 'ivRingAlert' and method 'onClick'");
    target.ivRingAlert = Utils.castView(view, R.id.iv_ring_alert, "field 'ivRingAlert'", ImageView.class);
    ivRingAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_modify_password, "field 'llModifyPassword' and method 'onClick'");
    target.llModifyPassword = Utils.castView(view, R.id.ll_modify_password, "field 'llModifyPassword'", LinearLayout.class);
    llModifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_config_wifi, "field 'llConfigWifi' and method 'onClick'");
    target.llConfigWifi = Utils.castView(view, R.id.ll_config_wifi, "field 'llConfigWifi'", LinearLayout.class);
    llConfigWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting, "field 'llSetting' and method 'onClick'");
    target.llSetting = Utils.castView(view, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
    llSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Display-only views are looked up and cast in one call and get no listener, so they have no
    // stored view field and unbind only clears them on the activity.
    target.tvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'tvDevName'", TextView.class);
    target.ivUpgrade = Utils.findRequiredViewAsType(source, R.id.iv_upgrade, "field 'ivUpgrade'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bt_syn_time, "field 'btSynTime' and method 'onClick'");
    target.btSynTime = Utils.castView(view, R.id.bt_syn_time, "field 'btSynTime'", Button.class);
    btSynTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // ivMoveAlert takes taps while its row rlMoveAlert, bound at the end, does not; the same split
    // holds for ivRingAlert and rlRingAlert.
    view = Utils.findRequiredView(source, R.id.iv_move_alert, "field 'ivMoveAlert' and method 'onClick'");
    target.ivMoveAlert = Utils.castView(view, R.id.iv_move_alert, "field 'ivMoveAlert'", ImageView.class);
    ivMoveAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bit_switch, "field 'llBitSwitch' and method 'onClick'");
    target.llBitSwitch = Utils.castView(view, R.id.ll_bit_switch, "field 'llBitSwitch'", LinearLayout.class);
    llBitSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_lock_num, "field 'llSelectLockNum' and method 'onClick'");
    target.llSelectLockNum = Utils.castView(view, R.id.ll_select_lock_num, "field 'llSelectLockNum'", LinearLayout.class);
    llSelectLockNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvBitCurrent = Utils.findRequiredViewAsType(source, R.id.tv_bit_current, "field 'tvBitCurrent'", TextView.class);
    // llUpgrade is tappable; the ivUpgrade image bound above is not.
    view = Utils.findRequiredView(source, R.id.ll_upgrade, "field 'llUpgrade' and method 'onClick'");
    target.llUpgrade = Utils.castView(view, R.id.ll_upgrade, "field 'llUpgrade'", LinearLayout.class);
    llUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // These lookups come last, but order has no effect on the result: each id is found
    // independently in source.
    target.tvLockNum = Utils.findRequiredViewAsType(source, R.id.tv_lock_num, "field 'tvLockNum'", TextView.class);
    target.tvDevConfig = Utils.findRequiredViewAsType(source, R.id.tv_dev_config, "field 'tvDevConfig'", TextView.class);
    target.rlMoveAlert = Utils.findRequiredViewAsType(source, R.id.rl_move_alert, "field 'rlMoveAlert'", RelativeLayout.class);
    target.rlRingAlert = Utils.findRequiredViewAsType(source, R.id.rl_ring_alert, "field 'rlRingAlert'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws. Clearing the fields and listeners stops the views from holding the
    // activity.
    ConfigActivity target = this.target;
    // Copying target to a local before nulling the field lets the rest of unbind still reach the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eighteen fields are nulled, the display-only ones too, so the activity keeps no view
    // references after this.
    target.ivBack = null;
    target.btDelDevice = null;
    target.ivRingAlert = null;
    target.llModifyPassword = null;
    target.llConfigWifi = null;
    target.llSetting = null;
    target.tvDevName = null;
    target.ivUpgrade = null;
    target.btSynTime = null;
    target.ivMoveAlert = null;
    target.llBitSwitch = null;
    target.llSelectLockNum = null;
    target.tvBitCurrent = null;
    target.llUpgrade = null;
    target.tvLockNum = null;
    target.tvDevConfig = null;
    target.rlMoveAlert = null;
    target.rlRingAlert = null;

    // Only the eleven listener-bearing views are detached, and each field is nulled right after so
    // this object stops referencing the layout.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btDelDeviceView.setOnClickListener(null);
    btDelDeviceView = null;
    ivRingAlertView.setOnClickListener(null);
    ivRingAlertView = null;
    llModifyPasswordView.setOnClickListener(null);
    llModifyPasswordView = null;
    llConfigWifiView.setOnClickListener(null);
    llConfigWifiView = null;
    llSettingView.setOnClickListener(null);
    llSettingView = null;
    btSynTimeView.setOnClickListener(null);
    btSynTimeView = null;
    ivMoveAlertView.setOnClickListener(null);
    ivMoveAlertView = null;
    llBitSwitchView.setOnClickListener(null);
    llBitSwitchView = null;
    llSelectLockNumView.setOnClickListener(null);
    llSelectLockNumView = null;
    llUpgradeView.setOnClickListener(null);
    llUpgradeView = null;
  }
}
