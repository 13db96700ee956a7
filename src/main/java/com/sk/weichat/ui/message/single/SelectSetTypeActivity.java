/*
 * Lets the user choose how the chat background for one friend is set: pick an image from the
 * album, take a photo, or restore the default. The album and camera choices both end in
 * onActivityResult, which passes an image path to SetChatBackActivity for preview. The camera
 * choice needs cameraUri to be set before capture and restored if the activity is recreated.
 * Restoring writes a reset value to preferences directly. A receiver for the finish action is
 * registered in onCreate and unregistered in onDestroy, and it closes this screen once the
 * background has been saved on the next screen.
 */
package com.sk.weichat.ui.message.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.CameraUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.photopicker.SelectModel;
import com.sk.weichat.view.photopicker.intent.PhotoPickerIntent;

import java.util.ArrayList;

public class SelectSetTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes let onActivityResult tell an album result from a camera result; they only need
     * to differ from each other.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * The friend and own user IDs are joined into the preference keys, so both are read in
     * onCreate before any click can save or reset.
     */
    private String friendUserId;
    private String myUserId;
    private Uri cameraUri;
    /**
     * Created with the activity so that the same instance is registered in initViews and
     * unregistered in onDestroy; unregisterReceiver throws for a receiver that was never
     * registered.
     */
    private FinishReceiver finishReceiver = new FinishReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_select_set_type);
        friendUserId = getIntent().getStringExtra("userId");
        myUserId = coreManager.getSelf().getUserId();
        if (savedInstanceState != null) {
            // Restores the URI saved before recreation; without it a REQUEST_CAMERA result would
            // find cameraUri null and show the failure toast.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        initTitleBar();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; the photo's path is needed when it returns.
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerFinishReceiver, which onCreate always reaches through initViews, so
        // the receiver is registered whenever this runs.
        unregisterReceiver(finishReceiver);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClicked(v));
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.set_chat_bg));

    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initViews() {
        findViewById(R.id.select_from_phone_album_rl).setOnClickListener(this);
        findViewById(R.id.take_picture_rl).setOnClickListener(this);
        findViewById(R.id.restore_default_background_rl).setOnClickListener(this);

        registerFinishReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_from_phone_album_rl:
                openAlbum();
                break;
            case R.id.take_picture_rl:
                openCamera();
                break;
            case R.id.restore_default_background_rl:
                resetBackground();
                break;
        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gybixin.imQC_FINISH");
        // Listens only for the finish action that SetChatBackActivity and resetBackground
        // broadcast after the background is stored.
        registerReceiver(finishReceiver, intentFilter);
    }

    private void openAlbum() {
        // The empty list means nothing is preselected, and the total is capped at one image, which
        // onActivityResult reads as the first entry of select_result.
        ArrayList<String> existImages = new ArrayList<>();
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.MULTI);// 设置是否多选
        intent.setShowCamera(false); // 是否显示拍照
        intent.setMaxTotal(1);// 最多选择照片数量
        intent.setSelectedPaths(existImages); // 已选中的照片地址， 用于回显选中状态
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        // Kept in a field (and in the saved state) because onActivityResult takes the photo path
        // from here rather than from the returned intent.
        cameraUri = CameraUtil.getOutputMediaFileUri(SelectSetTypeActivity.this, 1);
        CameraUtil.captureImage(SelectSetTypeActivity.this, cameraUri, REQUEST_CAMERA);
    }

    /**
     * 恢复默认背景
     */
    private void resetBackground() {
        // Both keys are overwritten with reset rather than removed; with friend 100 and self 200
        // the keys are chat_background_path100200 and chat_background100200.
        PreferenceUtil.putString(this, "chat_background_path" + friendUserId + myUserId, "reset");
        PreferenceUtil.putString(this, "chat_background" + friendUserId + myUserId, "reset");
        // The broadcast also reaches this screen's own FinishReceiver and any other receiver
        // registered for the action; finish is still called directly here.
        Intent intent = new Intent();
        intent.putExtra("Operation_Code", 1);
        intent.setAction("com.gybixin.imQC_FINISH");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other resultCode, such as a cancelled picker or camera, fall through
        // both branches with no message.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first selected path is passed on for preview.
                ArrayList<String> select = data.getStringArrayListExtra("select_result");
                // 设置文件路径
                SetChatBackActivity.start(mContext, friendUserId, select.get(0));
            } else {
                ToastUtil.showToast(this, R.string.c_photo_album_failed);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // getPath turns the URI chosen in openCamera into the path of the captured photo,
            // which the preview screen finds as a local file and uploads on confirm.
            if (cameraUri != null) {
                SetChatBackActivity.start(mContext, friendUserId, cameraUri.getPath());
            } else {
                ToastUtil.showToast(this, R.string.c_take_picture_failed);
            }

        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive checks the action again before closing this screen.
            if (TextUtils.equals(intent.getAction(), "com.gybixin.imQC_FINISH")) {
                finish();
            }
        }
    }
}
