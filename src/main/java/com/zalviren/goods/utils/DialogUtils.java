package com.zalviren.goods.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalviren.goods.R;

/**
 * Shared dialogs. The buttons call the given DialogImpl: the positive one onOk(), the negative one
 * (and cancelling the dialog with the back key, where allowed) onCancel().
 */
public class DialogUtils {

    /**
     * 弹窗按钮回调, both empty by default so callers override only what they need.
     */
    public static class DialogImpl {
        public void onOk() {
        }

        public void onCancel() {
        }
    }

    /**
     * 确定 / 取消 dialog
     */
    public static void showDefaultDialog(Context context, String title, String message, DialogImpl dialogImpl) {
        showDefaultDialog(context, title, message, "确定", "取消", dialogImpl);
    }

    public static void showDefaultDialog(Context context, String title, String message, String okText, String cancelText,
                                         final DialogImpl dialogImpl) {
        // The negative button calls onCancel directly. The back key cancels and reaches the cancel
        // listener instead, so onCancel runs once either way.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(okText, (dialog, which) -> dialogImpl.onOk())
                .setNegativeButton(cancelText, (dialog, which) -> dialogImpl.onCancel())
                .setOnCancelListener(dialog -> dialogImpl.onCancel())
                .show();
    }

    /**
     * Dialog with only the positive button; cancelable decides whether the back key closes it.
     */
    public static void showDefaultDialogNoCancle(Context context, String title, String message, String okText,
                                                 boolean cancelable, final DialogImpl dialogImpl) {
        // With cancelable false, the back key does nothing and only the button closes the dialog.
        // onCancel then never runs.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, (dialog, which) -> dialogImpl.onOk())
                .setOnCancelListener(dialog -> dialogImpl.onCancel())
                .show();
    }

    /**
     * 提示框 with one 确定 button that only closes it.
     */
    public static void showHitDialog(Context context, String title, String message) {
        // A null listener: the button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Shows a loading dialog with the message (same look as BaseActivity.showProgress); the caller
     * dismisses the returned dialog.
     */
    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_view_loading, null);
        TextView loadingTv = (TextView) dialogLayout.findViewById(R.id.loading_tv);
        loadingTv.setText(message);
        // setContentView must come after show(), because the custom layout replaces the
        // ProgressDialog content that is built when it is shown.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.transparent_dialog_theme);
        progressDialog.setCancelable(cancelable);
        // Touching outside never closes it. Only the back key does, and only when cancelable.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(dialogLayout);
        return progressDialog;
    }
}
