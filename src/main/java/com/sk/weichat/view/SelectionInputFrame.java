/*
 * Shows a centered dialog with a title, a text field and cancel/confirm buttons. Content is set
 * with a setContent overload before the dialog is shown. initViews applies it once in onCreate,
 * including a length cap on the field. On confirm, the trimmed text goes to the listener, and its
 * boolean return decides whether the dialog may close. Cancel always closes the dialog and
 * notifies the listener.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

/**
 * 选择弹框带输入
 */
public class SelectionInputFrame extends Dialog {
    private InputListener listener;
    private String title;
    private String hint;
    /**
     * The default cap is 10 characters, and the length filter uses it unless the four-argument
     * setContent replaces it.
     */
    private int maxLength = 10;
    private String cancelText;
    private String confirmText;
    private boolean autoDismiss = true;
    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;
    private EditText inputView;

    public SelectionInputFrame(@NonNull Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * 设置显示内容
     *
     * @param title    标题文字
     * @param hint     输入框提示文字
     */
    public void setContent(String title, String hint, InputListener listener) {
        // This overload does not touch maxLength, so the cap stays at its current value, which is
        // 10 by default.
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    /**
     * 设置显示内容
     *
     * @param title     标题文字
     * @param hint      输入框提示文字
     * @param maxLength 输入的最大长度
     */
    public void setContent(String title, String hint, int maxLength, InputListener listener) {
        this.title = title;
        this.hint = hint;
        this.maxLength = maxLength;
        this.listener = listener;
    }


    /**
     * 设置显示内容
     *
     * @param title       标题文字
     * @param hint        输入框提示文字
     * @param cancelText  取消文本
     * @param confirmText 确认文本
     */
    public void setContent(String title, String hint, String cancelText, String confirmText, InputListener listener) {
        // This overload also leaves maxLength unchanged, so custom button labels come with
        // whatever cap is already set.
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_input_frame);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        cancelView = findViewById(R.id.cancel);
        confirmView = findViewById(R.id.confirm);
        inputView = findViewById(R.id.dialog_et);

        // setFilters replaces the field's existing filters with a single length filter. With
        // maxLength 10, typing stops at 10 characters and a pasted 15-character string keeps only
        // its first 10.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});


        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }

        Window window = getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        // Example: on a screen 720 pixels wide, the dialog is (int)(720 * 0.76) = 547 pixels wide.
        wl.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.76);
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
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认
                if (listener != null) {
                    // The text is trimmed first, so "  abc " arrives as "abc" and input of only
                    // spaces arrives as an empty string. The EditText itself is passed as well,
                    // which gives the listener access to the field.
                    boolean isOk = listener.onConfirm(inputView, inputView.getText().toString().trim());
                    // A false return keeps the dialog open. With no listener at all, tapping
                    // confirm does nothing.
                    if (isOk) {
                        // Even when isOk is true, setting autoDismiss to false leaves closing the
                        // dialog to the caller.
                        if (autoDismiss) {
                            // 是否自动关闭弹框
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public interface InputListener {
        /**
         * 确认操作
         *
         * @param inputEt  输入框
         * @param inputStr 输入的字符串
         * @return 是否关闭对话框
         */
        boolean onConfirm(EditText inputEt, String inputStr);

        /**
         * 取消操作
         */
        void onCancel();
    }

}
