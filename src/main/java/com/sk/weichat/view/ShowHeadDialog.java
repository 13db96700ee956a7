/*
 * Shows a full-width bottom sheet with an avatar, a message and three tappable rows. All content
 * comes in through the constructor and is bound to the views once, in initViews during onCreate.
 * Tapping a row closes the sheet and then calls the listener method chosen by that row's view id.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.ScreenUtils;

/**
 * 头像确认弹框
 */
public class ShowHeadDialog extends Dialog implements View.OnClickListener {
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private RoundedImageView avatarView;
    private TextView messageView;
    private TextView firstView;
    private TextView secondView;

    private String messageText;
    private String firstText;
    private String secondText;
    private String avatarUrl;
    /**
     * onClick calls this without a null check, so the constructor must be given a non-null
     * listener.
     */
    private HeadDialogListener listener;

    public ShowHeadDialog(Context context, String avatarUrl, String messageText, String firstText, String secondText, HeadDialogListener listener) {
        super(context, R.style.BottomDialog);
        this.messageText = messageText;
        this.firstText = firstText;
        this.secondText = secondText;
        this.avatarUrl = avatarUrl;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_head_message);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        // tv1 to tv3 are the clickable row layouts. The text views tvFirst and tvSecond get
        // firstText and secondText, and no text is set here for the third row.
        firstLayout = findViewById(R.id.tv1);
        secondLayout = findViewById(R.id.tv2);
        thirdLayout = findViewById(R.id.tv3);
        avatarView = findViewById(R.id.ivHead);

        messageView = findViewById(R.id.dialog_confirm_msg);
        firstView = findViewById(R.id.tvFirst);
        secondView = findViewById(R.id.tvSecond);

        AvatarHelper.getInstance().displayAvatar("", avatarUrl, avatarView, true);
        messageView.setText(messageText);
        firstView.setText(firstText);
        secondView.setText(secondText);

        // All three rows share this dialog as their click handler, and onClick tells them apart by
        // id.
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, together with bottom gravity and the slide animation style below,
        // makes the dialog behave as a bottom sheet.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        window.setAttributes(lp);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatch, so it is already closing when the callback
        // runs. The switch needs no default because only the three rows are registered.
        dismiss();
        switch (v.getId()) {
            case R.id.tv1:
                listener.onFirst();
                break;
            case R.id.tv2:
                listener.onSecond();
                break;
            case R.id.tv3:
                listener.onThird();
                break;
        }
    }

    public interface HeadDialogListener {
        void onFirst();

        void onSecond();

        void onThird();
    }
}
