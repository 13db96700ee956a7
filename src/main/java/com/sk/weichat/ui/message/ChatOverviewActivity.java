/*
 * Shows a swipeable full-screen viewer for a list of chat image messages, which arrives as JSON in
 * a static field, and opens at the page index given in the launch intent. Each page change
 * recomputes the current image path, preferring an existing local file over the message content. A
 * registered broadcast receiver closes the viewer on the single-tap action. On the long-press
 * action it decodes any QR code in the current image and opens a save window offering edit, save,
 * forward and QR options. Editing runs as a result activity whose output file replaces the current
 * page's path.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.adapter.ChatImagePagerAdapter;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.ImageHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ImageFileUtil;
import com.sk.weichat.util.ChatMessageUtil;
import com.sk.weichat.util.QrCodeDecoder;
import com.sk.weichat.view.SaveWindow;
import com.sk.weichat.view.imageedit.IMGEditActivity;

import java.io.File;
import java.util.List;

public class ChatOverviewActivity extends BaseActivity {
    public static final int REQUEST_CODE_EDIT_IMAGE = 1;

    /**
     * The caller must set this before starting the activity; onCreate reads it once and then
     * resets it to an empty string.
     */
    public static String messagesJson; // 直接保存在 static 里，onCreate之后置空

    private ViewPager viewPager;
    private ChatImagePagerAdapter adapter;

    private SaveWindow saveWindow;

    private List<ChatMessage> messages;
    private int currentPosition;
    private String currentImagePath;
    private String editedImagePath;

    private ChatActionReceiver receiver = new ChatActionReceiver();

    public String toUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.alpha_scale_in, R.anim.alpha_scale_out);
        isTransitionEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_overview);
        // A null parse result ends the activity before the pager or the receiver is set up.
        messages = JSON.parseArray(messagesJson, ChatMessage.class);
        messagesJson = "";
        if (messages == null) {
            finish();
            overridePendingTransition(R.anim.alpha_scale_in, R.anim.alpha_scale_out);
            return;
        }
        // Defaults to the first page when the extra is missing.
        currentPosition = getIntent().getIntExtra("imageChatMessageList_current_position", 0);
        toUserId = getIntent().getStringExtra("mToUserId");

        // The page listener is attached only after setCurrentItem, so the starting page gets its
        // path here rather than from onPageSelected.
        updateCurrentImagePath(currentPosition);
        setupViewPager();
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens when onCreate finished early on a null list; the catch
            // swallows it.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                //ignore
            }
        }
        super.onDestroy();
    }

    private void setupViewPager() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        viewPager = (ViewPager) findViewById(R.id.chat_overview_vp);
        adapter = new ChatImagePagerAdapter(ChatOverviewActivity.this, messages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCurrentImagePath(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateCurrentImagePath(int position) {
        // Out-of-range positions keep the previous path; negative positions are not checked.
        if (position >= messages.size()) {
            return;
        }
        ChatMessage message = messages.get(position);
        // If the local path is non-empty and the file exists, it wins; otherwise the message
        // content, such as a remote URL, becomes the path.
        String filePath = ChatMessageUtil.getLocalFilePath(mContext, message);
        if (!TextUtils.isEmpty(filePath) && ImageFileUtil.fileExists(filePath)) {
            currentImagePath = filePath;
        } else {
            currentImagePath = message.getContent();
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gybixin.imsingledown");
        intentFilter.addAction("com.gybixin.imlongpress");
        // Both actions are plain string broadcasts, matched by equals in ChatActionReceiver.
        registerReceiver(receiver, intentFilter);
    }

    class ChatActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gybixin.imsingledown")) {
                finish();
                // The transition is overridden again after finish so that closing uses the same
                // animations as opening.
                overridePendingTransition(R.anim.alpha_scale_in, R.anim.alpha_scale_out);
            } else if (intent.getAction().equals("com.gybixin.imlongpress")) {
                // Any path containing "http" is loaded as a bitmap asynchronously before decoding.
                // The window appears only in the success callback, and a load error shows nothing.
                if (currentImagePath.contains("http")) {    // 获取url地址的二维码
                    ImageHelper.loadBitmap(ChatOverviewActivity.this.mContext, currentImagePath, bitmap -> {
                        String qrCode = QrCodeDecoder.decodeFromBitmap(ChatOverviewActivity.this, bitmap);
                        // The third argument enables the QR option only when decoding produced
                        // non-empty text; the same text goes to the listener.
                        saveWindow = new SaveWindow(ChatOverviewActivity.this, true, !TextUtils.isEmpty(qrCode), new ImageOptionsClickListener(qrCode));
                        saveWindow.show();
                    }, e -> {
                    });
                } else {
                    // Local paths are decoded synchronously, on the thread that delivers the
                    // broadcast.
                    String qrCode = QrCodeDecoder.decodeFromPath(ChatOverviewActivity.this, currentImagePath);
                    saveWindow = new SaveWindow(ChatOverviewActivity.this, true, !TextUtils.isEmpty(qrCode), new ImageOptionsClickListener(qrCode));
                    saveWindow.show();
                }
            }
        }
    }

    class ImageOptionsClickListener implements View.OnClickListener {
        private String qrContent;

        public ImageOptionsClickListener(String qrContent) {
            this.qrContent = qrContent;
        }

        @Override
        public void onClick(View view) {
            // The window is dismissed before any option is handled, including options that return
            // early.
            saveWindow.dismiss();
            switch (view.getId()) {
                case R.id.edit_image:
                    // 编辑图片
                    ImageHelper.loadImageFile(ChatOverviewActivity.this, currentImagePath, this::startEditImage);
                    // The file is loaded first, so the editor receives a file Uri even when the
                    // current path is a URL.
                    break;
                case R.id.save_image:
                    // 保存图片
                    ImageFileUtil.saveImageToGallery(ChatOverviewActivity.this, currentImagePath);
                    break;
                case R.id.forward_image:
                    // 转发图片
                    ChatMessage message = messages.get(viewPager.getCurrentItem());
                    // Forwarding reads the pager's live position rather than currentImagePath. It
                    // passes the chat partner id and the message packet id, then finishes this
                    // viewer.
                    Intent sendIntent = new Intent(mContext, InstantMessageActivity.class);
                    sendIntent.putExtra("fromUserId", toUserId);
                    sendIntent.putExtra("messageId", message.getPacketId());
                    mContext.startActivity(sendIntent);
                    ((Activity)mContext).finish();
                    break;
                case R.id.identification_qr_code:
                    // 识别图片二维码
                    if (TextUtils.isEmpty(qrContent)) {
                        // Shown when no QR text was decoded, so the option does nothing else.
                        Toast.makeText(ChatOverviewActivity.this, R.string.unrecognized, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    QrCodeHelper.handleResult(mContext, qrContent);
                    break;
            }
        }

        private void startEditImage(File imageFile) {
            // The output path is kept in a field because onActivityResult needs it to find the
            // edited image.
            editedImagePath = ImageFileUtil.createImageFile().getAbsolutePath();
            IMGEditActivity.startForResult(ChatOverviewActivity.this, Uri.fromFile(imageFile), editedImagePath, REQUEST_CODE_EDIT_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here; all other results go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_IMAGE:
                    currentImagePath = editedImagePath;
                    // 通知当前界面更新大图
                    ChatMessage message = messages.get(viewPager.getCurrentItem());
                    // Writes the edited path into the in-memory message and refreshes that page in
                    // the adapter at the same index.
                    message.setFilePath(currentImagePath);
                    messages.set(viewPager.getCurrentItem(), message);
                    adapter.refreshItem(currentImagePath, viewPager.getCurrentItem());
                    // Sending the long-press action makes the receiver decode the edited image and
                    // reopen the options window for it.
                    sendBroadcast(new Intent("com.gybixin.imlongpress"));
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
