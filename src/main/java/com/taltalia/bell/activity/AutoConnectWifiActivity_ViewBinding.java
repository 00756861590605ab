/*
 * Wires AutoConnectWifiActivity to its layout. The constructor looks up the loading image and the
 * two tappable icons in source, and unbind later undoes that wiring. Both icons feed the same
 * onViewClicked, so the activity has to tell them apart by the clicked view's id. The constructor
 * needs a view tree that already holds these ids, and unbind may run only once.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simaran.smartvdp.R;

/**
 * Binds the loading animation view and routes clicks on the back and cancel icons to
 * onViewClicked.
 */
public class AutoConnectWifiActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private AutoConnectWifiActivity target;

  /**
   * Kept only so unbind can detach the click listeners from these two views.
   */
  private View backView;
  private View cancelView;

  public AutoConnectWifiActivity_ViewBinding(final AutoConnectWifiActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks this id or the view is not an ImageView.
    target.ivAnimLoading = Utils.findRequiredViewAsType(source, R.id.iv_animLoading, "field 'ivAnimLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_config_device_cancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. Clearing the field and listeners stops the views from holding the
    // activity.
    AutoConnectWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAnimLoading = null;

    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
