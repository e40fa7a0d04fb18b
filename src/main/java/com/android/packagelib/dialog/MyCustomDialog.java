/*
 * Builds and shows the app's dialogs from static helpers that each return the shown dialog. The
 * question and notice dialogs use the app's own layouts and style and share setTexts for title and
 * message; the list dialog is a plain AlertDialog. Every button closes its dialog before calling
 * the listener, and a null listener just closes it.
 */
package com.android.packagelib.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.packagelib.R;

/**
 * The app's message dialogs: a question with confirm and cancel, a notice with one button, and a
 * list to pick one item from.
 */
public class MyCustomDialog {

    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    public interface DialogItemClickListener {
        void confirm(String result);
    }

    /** A question under the default title, with confirm and cancel. */
    public static Dialog showSelectDialog(Context context, String msg, DialogClickListener listener) {
        // Passing null as title makes setTexts show the default one.
        return showSelectDialog(context, null, msg, listener);
    }

    /** A question with confirm and cancel; an empty title shows the default one. */
    public static Dialog showSelectDialog(Context context, String title, String msg,
                                          final DialogClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog);
        setTexts(dialog, title, msg);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the listener runs, so the listener finds it already dismissed.
                dialog.dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // Shown here, so callers keep the returned dialog only if they want to close it
        // themselves.
        dialog.show();
        return dialog;
    }

    /** A notice with one button, which calls the listener's confirm. */
    public static Dialog showRadioDialog(Context context, String msg, final DialogClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_radio);
        // The notice gets the default title too, since no title is passed.
        setTexts(dialog, null, msg);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /** A list of items under a title; a tap closes it and hands the item to the listener. */
    public static Dialog showListDialog(Context context, String title, final String[] items,
                                        final DialogItemClickListener listener) {
        // Unlike the other helpers, this uses the platform's default dialog look rather than
        // CustomDialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // which is the tapped row's index into items, so the listener gets
                            // that row's text.
                            listener.confirm(items[which]);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    private static void setTexts(Dialog dialog, String title, String msg) {
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        // Null or empty both fall back to the pointMessage string.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.pointMessage);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.message)).setText(msg);
    }
}
