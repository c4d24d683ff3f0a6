/*
 * A bottom-sheet dialog that onCreateDialog builds from dialog_publish with a custom style, full
 * width and closable by touching outside. All three rows share one click handler. The two publish
 * rows dismiss the dialog and then pass their type to the listener; the close row only dismisses
 * it.
 */
package com.zalviren.goods.module.gods.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalviren.goods.R;

/**
 * 发布dialog: the user picks what to publish, 货源 (type 0) or 代选 (type 1); the choice goes to the
 * listener and the dialog closes.
 */
public class PublishDialog extends DialogFragment implements View.OnClickListener {
    private onLinearLaYoutClickListener listener;

    public PublishDialog() {
    }

    /**
     * The listener is called without a null check on either publish click, so it must not be null.
     */
    public static final PublishDialog newInstance(onLinearLaYoutClickListener listener) {
        PublishDialog fragment = new PublishDialog();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_publish, null, false);
        Dialog dialog = new Dialog(getActivity(), R.style.CustomGiftDialog);
        //去掉标题栏并设置它的ContentView
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        //点击外部允许关闭
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity and width are set on the window attributes after setContentView, which pins the
        // dialog to the bottom edge at the full screen width.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        rootView.findViewById(R.id.ll_publish_huoyuan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_publish_daixuan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_close).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_publish_huoyuan:
                // dismiss runs before the callback, so the listener acts while the dialog is
                // already closing.
                dismiss();
                listener.onClick(0);
                break;
            case R.id.ll_publish_daixuan:
                dismiss();
                listener.onClick(1);
                break;
            case R.id.ll_close:
                // Closing reports nothing to the listener, the same as an outside touch.
                dismiss();
                break;
        }
    }

    public interface onLinearLaYoutClickListener {
        void onClick(int type);
    }
}
