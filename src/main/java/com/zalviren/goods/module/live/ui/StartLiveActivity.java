/*
 * Collects a live title, asks for storage, camera and microphone permissions, then posts the title
 * and, when one is known, the located city to create a room. The parsed reply goes to the push
 * screen, and this screen closes. Control runs from onStartClicked to the permission callback,
 * then to createRoom and its network callback, so a room is created only after the permission
 * request succeeds. The progress indicator shown in createRoom is hidden in both network
 * callbacks.
 */
package com.zalviren.goods.module.live.ui;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.goods.R;
import com.zalviren.goods.base.AppBaseActivity;
import com.zalviren.goods.helper.LocationHelper;
import com.zalviren.goods.module.live.bean.LiveRoomInfoBean;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.widget.TitleBarLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始直播: a verified anchor names the live; with camera, microphone and storage granted, the room
 * is created (live/createRoom) and PushLiveActivity starts with it as "liveRoomInfoBean".
 */
public class StartLiveActivity extends AppBaseActivity {

    @BindView(R.id.title_bar)
    TitleBarLayout titleBar;
    @BindView(R.id.et_live_title)
    EditText etLiveTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_live;
    }

    @Override
    public void initView() {
        titleBar.setTitle("开始直播");
    }

    /**
     * The title is trimmed before the empty check, so a title of only spaces gets the toast and no
     * permission request. It is final because the anonymous callbacks below capture it.
     */
    @OnClick(R.id.btn_start_live)
    public void onStartClicked() {
        final String title = etLiveTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入直播标题");
            return;
        }
        // Request code 300 tags this request; the callbacks receive it back but do not branch on
        // it.
        AndPermission.with(this)
                .requestCode(300)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when a rationale is due, before the permissions are asked for
                        // again.
                        AndPermission.rationaleDialog(mContext, rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        createRoom(title);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // On a denial no room is created and a settings dialog (request code 400)
                        // opens; the typed title stays in the field for another tap.
                        AndPermission.defaultSettingDialog(StartLiveActivity.this, 400).show();
                    }
                })
                .start();
    }

    private void createRoom(String title) {
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        // The city is added only when the location helper holds a non-empty one; otherwise the
        // request goes out with just the title.
        if (!TextUtils.isEmpty(LocationHelper.INSTANCE.getLocationBean().getCity())) {
            map.put("city", LocationHelper.INSTANCE.getLocationBean().getCity());
        }
        NetworkManager.INSTANCE.post("https://shop.example/daihuo/api/live/createRoom", map, new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                hideProgress();
                LogCatUtil.e("创建直播间", "创建直播间response:" + response);
                // The reply is parsed into LiveRoomInfoBean and passed as an extra, so that type
                // must be one putExtra accepts, such as Serializable or Parcelable.
                LiveRoomInfoBean liveRoomInfoBean = GsonUtils.jsonToBean(response, LiveRoomInfoBean.class);
                Intent intent = new Intent(mContext, PushLiveActivity.class);
                intent.putExtra("liveRoomInfoBean", liveRoomInfoBean);
                startActivity(intent);
                // Finishing here means leaving the push screen does not return to this form.
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                // On failure the progress is hidden and the server's message shown; the user can
                // tap again to retry.
                showToast(errorMessage);
            }
        });
    }
}
