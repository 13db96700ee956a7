package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

/**
 * Asks for one line of text (a remark, a password): a title, the field, OK and Cancel, and an
 * optional secondary button (e.g. "forgot password"). Set it up before {@link #show()}.
 */
public class VerifyDialog extends Dialog {
    private String title;
    private String hint;
    private String text;
    private int maxLength;
    private int okTextRes;
    private int secondaryTextRes;
    private boolean autoDismiss = true;
    private OnVerifyListener listener;

    public interface OnVerifyListener {
        /** OK was tapped, with the field's text (maybe empty). */
        void onConfirm(String text);

        default void onCancel() {
        }

        default void onSecondaryClick() {
        }
    }

    public VerifyDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    /**
     * @param title     null or empty for none
     * @param text      the field's text to start with; may be null
     * @param maxLength the most characters the field takes; 0 for no limit
     */
    public void setContent(String title, String hint, String text, int maxLength, OnVerifyListener listener) {
        this.title = title;
        this.hint = hint;
        this.text = text;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    public void setOkButton(int textRes) {
        okTextRes = textRes;
    }

    /** Shows the secondary button with this text. */
    public void setSecondaryButtonText(int textRes) {
        secondaryTextRes = textRes;
    }

    /** false keeps the dialog open after OK; the caller dismisses it (default true). */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify);
        setCanceledOnTouchOutside(false);
        getWindow().getAttributes().width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);

        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        EditText input = findViewById(R.id.dialog_et);
        input.setHint(hint);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        input.setText(text);
        TextView ok = findViewById(R.id.confirm);
        if (okTextRes != 0) {
            ok.setText(okTextRes);
        }
        TextView secondary = findViewById(R.id.secondary);
        if (secondaryTextRes != 0) {
            secondary.setText(secondaryTextRes);
            secondary.setVisibility(View.VISIBLE);
        }

        ok.setOnClickListener(v -> {
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm(input.getText().toString());
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        secondary.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSecondaryClick();
            }
        });
    }
}
