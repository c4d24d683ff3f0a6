package com.zalviren.goods.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalviren.goods.utils.InputMethodUtils;
import com.zalviren.goods.utils.ToastUtil;

/**
 * Fragment with a layout: onCreateView inflates getLayoutId(), and initView() runs from
 * onViewCreated, i.e. after onCreateView has returned, so subclasses bind their views (ButterKnife)
 * in onCreateView after super and use them in initView. The host must be a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host activity, set in onAttach.
     */
    protected Activity mContext;
    /**
     * Runs posted work on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is null before this runs, so every helper below throws if called earlier.
        mContext = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * @return 布局id
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    public Activity getActivityContext() {
        return mContext;
    }

    public void showToast(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    public void startActivity(Class<?> clz) {
        // Overloads Fragment.startActivity(Intent), with the host activity as the Intent's
        // context.
        startActivity(new Intent(mContext, clz));
    }

    /**
     * Finishes the host activity.
     */
    public void finishActivity() {
        mContext.finish();
    }

    /**
     * Both progress calls cast the host, which throws ClassCastException unless it is a
     * BaseActivity.
     */
    public void showProgress() {
        ((BaseActivity) mContext).showProgress();
    }

    public void hideProgress() {
        ((BaseActivity) mContext).hideProgress();
    }

    /**
     * Hides the soft keyboard of the window the view is in.
     */
    public void hideSoftInput(View view) {
        InputMethodUtils.hideSoftInput(view);
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public void showSofInput(View view) {
        // Focus comes first because the keyboard opens for the focused view.
        view.requestFocus();
        InputMethodUtils.showSoftInput(view);
    }
}
