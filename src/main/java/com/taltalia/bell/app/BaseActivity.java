/*
 * Base for the app's screens: onCreate drives the layout, the view binding and the three init
 * hooks in a fixed order. showLoading and hideLoading share one progress dialog helper that is
 * made on first use.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.taltalia.bell.progress.impl.ProgressDialogHelper;

/**
 * Sets the content from getLayoutId, binds its views and runs the init hooks. A screen whose
 * getLayoutId is 0 sets its content and calls the hooks itself.
 */
public abstract class BaseActivity extends Activity {
    private ProgressDialogHelper loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView because it looks up views in that content, and
        // initListeners follows initViews because subclasses attach listeners to views found
        // there.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
            initViews();
            initListeners();
            initData();
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    protected void reloadDevice() {
    }

    public void showLoading() {
        // Created on first use; hideLoading before any showLoading does nothing.
        if (loading == null) {
            loading = new ProgressDialogHelper(this);
        }
        loading.showProgress();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.hideProgress();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }
}
