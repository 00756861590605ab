/*
 * Builds a single-choice AlertDialog from a title, labels and checked index set beforehand.
 * setItems must come before show, and each show builds a new dialog from the current fields.
 */
package com.taltalia.bell.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lists the channels with the current one checked; a tap picks one and closes the list.
 */
public class ChannelPickerDialog {
    private final Context context;
    private String title;
    private String[] items;
    /**
     * Zero-based index of the checked label. It is replaced by the tapped index after each pick,
     * so the next show checks the last choice.
     */
    private int position;
    private OnChannelSelectedListener listener;

    public interface OnChannelSelectedListener {
        void onChannelSelected(int position);
    }

    public ChannelPickerDialog(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setItems(String[] items, int position) {
        this.items = items;
        this.position = position;
    }

    public void setListener(OnChannelSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs. With no listener the
                        // pick is only remembered here.
                        position = which;
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChannelSelected(which);
                        }
                    }
                })
                .show();
    }
}
