/*
 * Shows a notice dialog with a title, a message and a single confirm button. The setters work
 * before or after show: they always store the value, and they also update the view once onCreate
 * has looked it up. initViews copies the non-empty stored values into the views, so values set
 * before show appear when the dialog opens. Confirm closes the dialog and then calls the listener
 * if one was set.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

public class TipDialog extends Dialog {
    private TextView messageView;
    private TextView titleView;
    private TextView confirmView;
    private String message;
    private String title;
    private String confirmText;

    private ConfirmListener listener;

    public TipDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * 设置消息内容
     */
    public void setMessage(String message) {
        // The message is stored so initViews can apply it later, because messageView is null until
        // onCreate runs.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * 设置标题内容
     */
    public void setTitle(String title) {
        // Dialog.setTitle takes a CharSequence, so a String argument picks this overload, which
        // writes to the layout's own title view.
        this.title = title;
        if (this.titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 设置确认按钮文本
     */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (this.confirmView != null) {
            confirmView.setText(confirmText);
        }
    }

    /**
     * 设置弹框的消息内容，和确认按钮的点击事件
     *
     * @param message  消息内容
     * @param listener 确认按钮的点击事件
     */
    public void setMessage(String message, ConfirmListener listener) {
        // Delegating here means an already created message view is updated immediately as well.
        setMessage(message);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_dialog);
        // Only the confirm button closes the dialog, since touches outside are ignored.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        messageView = findViewById(R.id.tip_tv);
        titleView = findViewById(R.id.tip_title_tv);
        confirmView = findViewById(R.id.confirm);

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        // The width is 80% of the screen, so a screen 1080 pixels wide gives 864 pixels. Gravity
        // is not changed here.
        getWindow().getAttributes().width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8); // 宽度

        bindListeners();
    }

    private void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭Dialog
                dismiss();
                // 确认
                if (listener != null) {
                    // The listener is optional. When it is null, confirm only closes the dialog.
                    listener.confirm();
                }
            }
        });
    }

    public interface ConfirmListener {
        void confirm();
    }
}
