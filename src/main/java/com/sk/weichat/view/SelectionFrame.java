/*
 * Shows a centered dialog with a title, a description and cancel/confirm buttons. Callers store
 * the texts and the listener with a setContent overload before the dialog is first shown.
 * initViews copies those values into the views only once, in onCreate. A text left null or empty
 * keeps the layout's own text. Cancel always closes the dialog, while confirm closes it only while
 * autoDismiss is true, and then the listener is called.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

/**
 * 选择弹框
 */
public class SelectionFrame extends Dialog {
    private ActionListener listener;
    private String title;
    private String describe;
    private String cancelText;
    private String confirmText;
    /**
     * Defaults to true, so confirm closes the dialog unless setAutoDismiss(false) was called
     * before the tap.
     */
    private boolean autoDismiss = true;
    private TextView titleView;
    private TextView describeView;
    private TextView cancelView;
    private TextView confirmView;

    public SelectionFrame(@NonNull Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * 设置显示内容
     *
     * @param title    标题文字
     * @param describe 描述文字
     */
    public void setContent(String title, String describe, ActionListener listener) {
        // This overload leaves cancelText and confirmText as they were, so labels from an earlier
        // call or the layout defaults remain.
        this.title = title;
        this.describe = describe;
        this.listener = listener;
    }

    /**
     * 设置显示内容
     *
     * @param title       标题文字
     * @param describe    描述文字
     * @param cancelText  取消文本
     * @param confirmText 确认文本
     */
    public void setContent(String title, String describe,
                           String cancelText, String confirmText, ActionListener listener) {
        this.title = title;
        this.describe = describe;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_frame);
        // Tapping outside does nothing. The back key can still cancel the dialog, but that path
        // never calls the listener.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        describeView = findViewById(R.id.describe);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);

        // The empty checks let the layout's own strings stay in place when a value was not given.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(describe)) {
            describeView.setText(describe);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        Window window = getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // Example: on a screen 1080 pixels wide, the dialog is (int)(1080 * 0.76) = 820 pixels
        // wide.
        wl.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.76); // 宽度
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it is already closing when
                // onCancel runs.
                dismiss();
                // 取消
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Unlike cancel, dismissal here depends on autoDismiss. When it is false, the dialog stays
        // up after onConfirm and the caller must close it.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认，是否关闭弹框
                if (autoDismiss) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setAutoDismiss(boolean autoDismiss) {
        // The flag is read at click time, so changing it after show still takes effect on the next
        // confirm tap.
        this.autoDismiss = autoDismiss;
    }

    public interface ActionListener {
        /**
         * 确认操作
         */
        void onConfirm();

        /**
         * 取消操作
         */
        void onCancel();
    }

}
