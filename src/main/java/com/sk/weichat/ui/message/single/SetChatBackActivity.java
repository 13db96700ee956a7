/*
 * Shows the chosen chat background and, on confirm, saves it for this friend. start passes the
 * friend ID and image path as extras, and onCreate reads them back under the same names.
 * loadBackground and the confirm handler both use file existence to decide whether the path is
 * local or remote, so preview and save stay consistent. A local file is uploaded first, and saving
 * happens only in the success callback.
 */
package com.sk.weichat.ui.message.single;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.helper.FileUploader;
import com.sk.weichat.helper.ImageHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Previews the chosen image. The title-bar button uploads a local file, stores the path and the
 * uploaded URL (an address as both), and broadcasts the finish action so the picker screen closes too.
 */
public class SetChatBackActivity extends BaseActivity implements View.OnClickListener {
    private String friendUserId;
    private String imagePath;
    private String myUserId;
    private String uploadedPath;  // 图片上传后的地址

    private ImageView chatBgView;

    /**
     * The extra names must match those read in onCreate; imagePath may be a local file path or an
     * address.
     */
    public static void start(Context ctx, String friendUserId, String imagePath) {
        Intent intent = new Intent(ctx, SetChatBackActivity.class);
        intent.putExtra("userId", friendUserId);
        intent.putExtra("image_file_path", imagePath);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_chang_chatbg);
        friendUserId = getIntent().getStringExtra("userId");
        imagePath = getIntent().getStringExtra("image_file_path");
        // myUserId is part of both preference keys written in saveBackgroundAndFinish.
        myUserId = coreManager.getSelf().getUserId();

        initTitleBar();
        loadBackground();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClicked(v));
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.preview));

        TextView tvCommit = findViewById(R.id.tv_title_right);
        tvCommit.setText(getString(R.string.finish));
        tvCommit.setOnClickListener(this);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadBackground() {
        chatBgView = ((ImageView) findViewById(R.id.chat_bg));
        // File existence decides the source: a missing file means imagePath is treated as an
        // address and loaded remotely.
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            // The suffix check ignores case, so both a.gif and a.GIF take the GifDrawable branch;
            // other files go through ImageHelper with R.drawable.fez as placeholder.
            if (imagePath.toLowerCase().endsWith("gif")) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(imageFile);
                    chatBgView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    // A GIF that fails to decode leaves the preview empty; the error is only
                    // printed.
                    e.printStackTrace();
                }
            } else {
                ImageHelper.displayFile(this, imageFile, R.drawable.fez, chatBgView);
            }
        } else {
            ImageHelper.displayUrl(this, imagePath, R.drawable.fez, chatBgView);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                // An address rather than a local file is on the server already: it is kept as is.
                if (!new File(imagePath).exists()) {
                    uploadedPath = imagePath;
                    saveBackgroundAndFinish();
                    break;
                }
                // The dialog stays up until one of the two upload callbacks dismisses it.
                ProgressDialogHelper.show(this);
                FileUploader.upload(coreManager.getSelf().getUserId(), new File(imagePath), new FileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String url, String access) {
                        ProgressDialogHelper.dismiss();
                        // The returned URL becomes the stored background, while the local path is
                        // still stored under the path key.
                        uploadedPath = url;
                        saveBackgroundAndFinish();
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        // On failure nothing is saved and the screen stays open, so the user can
                        // tap the button again.
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showToast(mContext, error);
                    }
                }, false);
                break;
        }
    }

    private void saveBackgroundAndFinish() {
        // When the input was an address, imagePath and uploadedPath are the same string, so both
        // keys hold that address.
        PreferenceUtil.putString(SetChatBackActivity.this, "chat_background_path" + friendUserId + myUserId, imagePath);
        PreferenceUtil.putString(SetChatBackActivity.this, "chat_background" + friendUserId + myUserId, uploadedPath);
        Intent intent = new Intent();
        // The broadcast is sent before finish; the FinishReceiver in SelectSetTypeActivity closes
        // that screen when it gets this action.
        intent.putExtra("Operation_Code", 1);
        intent.setAction("com.gybixin.imQC_FINISH");
        sendBroadcast(intent);
        finish();
    }


}
