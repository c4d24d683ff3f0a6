/*
 * Shows a bottom-anchored dialog where the user types a wish or picks one from suggestions fetched
 * from the server, then posts it to the server. onCreateDialog builds the window, binds the views,
 * starts the suggestion request and wires the listeners, in that order. The views must be bound
 * before the request because both of its callbacks use et_input or wish_flowlayout. wishList is
 * filled by the suggestion response and read by the tag-click listener, which copies the tapped
 * entry into the input. The confirm button posts the trimmed text under the key "desc" and
 * dismisses the dialog only on success.
 */
package com.zalviren.goods.module.gods.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalviren.goods.R;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 愿望dialog
 *
 */

public class WishDialog extends DialogFragment implements View.OnClickListener {
    /**
     * This fragment's dialog, built by onCreateDialog; getGiftDialog and getDialog return it.
     */
    private Dialog dialog;
    private LinearLayout ll_close;
    private EditText et_input;
    private TagFlowLayout wish_flowlayout;
    /**
     * Stays null until the suggestion request succeeds; the flow layout has no adapter, and so no
     * tags to click, before then.
     */
    private List<String> wishList;
    private TagAdapter mTagAdapter;

    public WishDialog() {
    }

    /**
     * Returns the same field as getDialog.
     */
    public Dialog getGiftDialog() {
        return dialog;
    }

    /**
     * Returns this fragment's own dialog field rather than the framework's reference, so it is null
     * until onCreateDialog has run.
     */
    @Override
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The bundle is empty; the dialog reads no arguments.
     */
    public static final WishDialog newInstance() {
        WishDialog fragment = new WishDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent; initDialogStyle sets the window's size and
        // position instead.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_wish, null, false);
        initDialogStyle(rootView);
        initView(rootView);
        // The request is asynchronous, so the tags can appear after the dialog is already showing.
        getKeyList();
        initEvent(rootView);
        return dialog;
    }
    private void initDialogStyle(View view) {
        dialog = new Dialog(getActivity(), R.style.CustomGiftDialog);
        //去掉标题栏并设置它的ContentView
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        //点击外部允许关闭
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is pinned to the bottom edge and stretched to the full screen width.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void getKeyList() {
        Map<String, String> params = new HashMap<String, String>();
        // The request has no parameters; the map is posted empty.
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/goods/wishList", params, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String result, String values) {
                LogUtil.e("愿望", "愿望:" + result);
                // The "list" field of the response is parsed as an array of strings; a missing or
                // empty list leaves the flow layout without tags.
                String list = GsonUtils.getStringFromJSON(result, "list");
                wishList = GsonUtils.jsonToBeanList(list, new TypeToken<List<String>>() {
                }.getType());
                if (wishList != null && wishList.size() > 0) {
                    setWishListAdapter(wishList);
                }

            }

            @Override
            public void onError(int errcode, String errMsg) {
                // A failed suggestion request only shows a toast; the user can still type a wish
                // by hand.
                ToastUtil.showToast(et_input.getContext(), errMsg);
            }
        });
    }

    /**
     * 愿望列表相关
     */
    private void setWishListAdapter(List<String> list) {
        mTagAdapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // The flow layout is passed as parent with attachToRoot false, so the item's XML
                // layout params apply without adding the view twice.
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tv, wish_flowlayout, false);
                tv.setText(list.get(position));
                return tv;
            }
        };
        wish_flowlayout.setAdapter(mTagAdapter);
        wish_flowlayout.getSelectedList();
    }

    private void initView(View view) {
        ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
        et_input = (EditText) view.findViewById(R.id.et_input);
        wish_flowlayout = (TagFlowLayout) view.findViewById(R.id.wish_flowlayout);
        initEditText();

    }

    private void initEditText() {
        SpannableString ss = new SpannableString("请填写货物的名称");//定义hint的值
        // The true flag makes 14 a dip value, and the span covers the whole hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_input.setHint(new SpannedString(ss));
    }

    private void initEvent(View view) {
        ll_close.setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        wish_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                //设置为所选愿望的内容
                et_input.setText(wishList.get(position));
                // Moves the cursor to the end of the copied text; the tag position indexes
                // wishList, the same list the adapter was built from.
                et_input.setSelection(et_input.getText().toString().length());
                // Returning true marks the click as handled.
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Clicks from other views fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.ll_close:
                dismiss();
                break;
            case R.id.btn_ok:
                submitwish();
                break;
        }
    }

    /**
     * 提交愿望
     */
    private void submitwish() {
        Map<String, String> map = new HashMap<>();
        // Trimmed text is used, so input made only of spaces counts as empty: it shows a prompt
        // and sends no request.
        String wish = et_input.getText().toString().trim();
        if (!TextUtils.isEmpty(wish)) {
            map.put("desc", wish);
        } else {
            ToastUtil.showToast(getActivity(), "请输入您的愿望");
            return;
        }

        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/goods/saveWish", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String result, String values) {
                ToastUtil.showToast(et_input.getContext(), "提交成功");
                // On failure the dialog stays open with the text kept, so the user can submit
                // again.
                dismiss();
            }

            @Override
            public void onError(int errcode, String errMsg) {
                ToastUtil.showToast(et_input.getContext(), errMsg);
                LogCatUtil.e("愿望", "愿望errorMessage:" + errMsg);
            }
        });
    }
}
