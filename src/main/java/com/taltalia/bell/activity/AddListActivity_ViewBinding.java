/*
 * Connects the back, new-device and online-device buttons of AddListActivity to its onViewClicked,
 * and unbind later removes those listeners. No view is stored in the activity; each is only kept
 * here for unbind.
 */
package com.taltalia.bell.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simaran.smartvdp.R;

public class AddListActivity_ViewBinding implements Unbinder {
  private AddListActivity target;

  private View backView;
  private View newDeviceView;
  private View onlineDeviceView;

  /**
   * Each lookup throws if its id is missing from the layout, and listeners on the views after it
   * are then never set.
   */
  public AddListActivity_ViewBinding(final AddListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_new_device, "method 'onViewClicked'");
    newDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_online_device, "method 'onViewClicked'");
    onlineDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first makes a second call throw; the views are then detached so no click
    // reaches the finished activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
    newDeviceView.setOnClickListener(null);
    newDeviceView = null;
    onlineDeviceView.setOnClickListener(null);
    onlineDeviceView = null;
  }
}
