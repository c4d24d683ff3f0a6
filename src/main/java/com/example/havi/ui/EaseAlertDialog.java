/*
 * Builds an AlertDialog whose buttons all report to a single callback, which receives the same
 * bundle that was passed to the constructor.
 */
package com.example.havi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 确认对话框：标题、内容、确定按钮，showCancel 时再加取消按钮。点按钮后把结果和构造时给的 bundle
 * 交给 AlertDialogUser。
 */
public class EaseAlertDialog extends AlertDialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    public EaseAlertDialog(Context context, int titleRes, int msgRes, final Bundle user, final AlertDialogUser alertDialogUser, boolean showCancel) {
        super(context);
        setTitle(titleRes);
        // The message id is resolved through context and passed to setMessage as text.
        setMessage(context.getString(msgRes));
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is called without a null check, so alertDialogUser must not be
                // null.
                alertDialogUser.onResult(true, user);
            }
        });
        // Without showCancel there is no negative button, and dismissing by back or by an outside
        // touch reports nothing to alertDialogUser.
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialogUser.onResult(false, user);
                }
            });
        }
    }
}
