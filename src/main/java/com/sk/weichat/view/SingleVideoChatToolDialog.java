/*
 * Shows a bottom sheet of call options for a one-to-one chat, where each option row closes the
 * sheet and calls the matching ToolListener method. initViews makes every direct LinearLayout
 * child of the root clickable. When showConference is false, it also relabels the video and voice
 * rows with other strings and hides the screen row. onScreen has an empty default, so listeners do
 * not have to implement it.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

/**
 * 单聊语音视频工具
 */
public class SingleVideoChatToolDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ToolListener listener;
    private boolean showConference;

    public SingleVideoChatToolDialog(Context context, ToolListener listener, boolean showConference) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.listener = listener;
        this.showConference = showConference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_single_chat_tool);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        ViewGroup llRoot = findViewById(R.id.llRoot);
        // Only direct children that are LinearLayouts are wired up. A row of another view type, or
        // one nested deeper, gets no click handling.
        for (int i = 0; i < llRoot.getChildCount(); i++) {
            View childView = llRoot.getChildAt(i);
            if (childView instanceof LinearLayout) {
                childView.setOnClickListener(this);
            }
        }
        // When showConference is false, the two labels switch to the chat_video_conference and
        // meeting strings. llScreen is also set to GONE, so onScreen cannot be triggered.
        if (!showConference) {
            TextView mTvVideo = findViewById(R.id.tv_video_dialog);
            TextView mTvAudio = findViewById(R.id.tv_vioce_dialog);
            mTvVideo.setText(context.getResources().getString(R.string.chat_video_conference));
            mTvAudio.setText(context.getResources().getString(R.string.meeting));
            findViewById(R.id.llScreen).setVisibility(View.GONE);
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext());
        window.setAttributes(lp);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // The sheet closes first and then dispatches by id. A wired child whose id is not listed
        // below just closes the sheet.
        dismiss();
        switch (v.getId()) {
            case R.id.llVideo:
                listener.onVideo();
                break;
            case R.id.llAudio:
                listener.onAudio();
                break;
            case R.id.llScreen:
                listener.onScreen();
                break;
            case R.id.llCancel:
                listener.onCancel();
                break;
        }
    }

    public interface ToolListener {
        void onVideo();

        void onAudio();

        default void onScreen() {
        }

        void onCancel();
    }
}
