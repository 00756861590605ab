/*
 * Implements ProgressCallback with one spinner ProgressDialog: showProgress displays it, and every
 * outcome hook, including onProgress, dismisses it. The dialog is built lazily and only when a
 * Context was given, so with the no-argument constructor every call does nothing. Back-press
 * cancel is allowed and routes to onLoadCancelled, which subclasses can override.
 */
package com.taltalia.bell.progress.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltalia.bell.progress.ProgressCallback;
import com.taltalia.bell.utils.Logger;
import com.simaran.smartvdp.R;

public class ProgressDialogHelper implements ProgressCallback {
    private Context mContext;
    protected ProgressDialog dialog;

    public ProgressDialogHelper() {
    }

    public ProgressDialogHelper(Context mContext) {
        this.mContext = mContext;
        if (mContext != null) {
            createDialog();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancelled(Object value) {
        dismissDialog();
    }

    @Override
    public void hideProgress() {
        dismissDialog();
    }

    @Override
    public void onSuccess(Object value) {
        dismissDialog();
    }

    @Override
    public void onFinish(Object value) {
        dismissDialog();
    }

    @Override
    public void onProgress(Object total) {
        dismissDialog();
    }

    @Override
    public void showProgress() {
        showDialog();
    }

    /**
     * setContentView runs after show to replace the default layout with the custom one, and a
     * dialog already visible is not shown again.
     */
    public void showDialog() {
        createDialog();
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
            dialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    /**
     * Any exception from dismiss is caught and printed rather than thrown to the caller.
     */
    public void dismissDialog() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog at most once per helper; later calls keep the existing one.
     */
    private void createDialog() {
        if (mContext != null && dialog == null) {
            dialog = new ProgressDialog(mContext, R.style.CustomDialog);
            dialog.setCanceledOnTouchOutside(false);
            //可取消
            dialog.setCancelable(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadCancelled();
                }
            });
        }
    }

    @Override
    public void onFailure(Object t) {
        dismissDialog();
    }

    public void onLoadCancelled() {
        Logger.i("load cancel");
    }
}
