/*
 * Bottom-line payment password dialog: callers set the action text, amount, fee details, listener
 * and keep-open mode, then show it. Values set before creation are stored in fields and applied
 * when onCreate builds the views; setActionText and setMoney also update views that already exist.
 * Typing the sixth character either dismisses the dialog or switches it to a loading state, then
 * passes the password to the listener. In keep-open mode the caller ends the loading with
 * dismissLoading and then dismisses the dialog or shows an error, which clears the input for
 * another try.
 */
package com.sk.weichat.ui.me.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;
import com.sk.weichat.view.PasswordInputView;

/**
 * 支付密码输入流程
 */
public class PayPasswordVerifyDialog extends Dialog {

    /**
     * Held for the input method service lookup in show().
     */
    private Context context;
    private TextView actionView;
    private String actionText;
    private View moneyLayout;
    private TextView moneyView;
    private String money;
    private LinearLayout withdrawLayout;
    private TextView feeView;
    private TextView serviceFeeView;
    private TextView withdrawRateView;
    private String fee;
    private String serviceFee;
    private String withdrawRate;
    
    private PasswordInputView passwordInput;
    private OnInputFinishListener inputFinishListener;
    private boolean keepOpen;
    private View loadingView;
    private TextView errorView;

    public PayPasswordVerifyDialog(Context context) {
        // Without a theme argument, the MyDialog style is used.
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public PayPasswordVerifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected PayPasswordVerifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_password_verify_dialog);
        // Touching outside does not close the dialog; the close icon calls cancel instead.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ivClose).setOnClickListener(v -> onCloseClick(v));

        actionView = (TextView) findViewById(R.id.tvAction);
        // Setters may run before the dialog is created, so the values they stored are applied here
        // once the views exist.
        if (actionText != null) {
            actionView.setText(actionText);
        }

        moneyLayout = findViewById(R.id.llMoney);
        moneyView = (TextView) findViewById(R.id.tvMoney);

        withdrawLayout = findViewById(R.id.withdrawLl);
        feeView = findViewById(R.id.fee);
        serviceFeeView = findViewById(R.id.serviceFee);
        withdrawRateView = findViewById(R.id.withdrawRate);

        if (!TextUtils.isEmpty(money)) {
            moneyView.setText(money);
            moneyLayout.setVisibility(View.VISIBLE);
        } else {
            moneyLayout.setVisibility(View.GONE);
        }

        // The fee row is shown only when all three values are non-empty. These values come only
        // from setFeeInfo, which never touches views, so it must be called before the first show.
        if (!TextUtils.isEmpty(fee) && !TextUtils.isEmpty(serviceFee) && !TextUtils.isEmpty(withdrawRate)) {
            withdrawLayout.setVisibility(View.VISIBLE);
            feeView.setText(fee);
            serviceFeeView.setText(serviceFee);
            withdrawRateView.setText(withdrawRate);
        }

        loadingView = findViewById(R.id.pbLoading);
        errorView = findViewById(R.id.tvError);
        passwordInput = (PasswordInputView) findViewById(R.id.passwordInputView);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters completes the entry. Unless kept open, the dialog is
                // dismissed before the listener gets the password.
                if (s.length() == 6) {
                    // Disabling the input blocks further digits while the caller checks the
                    // password; dismissLoading enables it again.
                    if (keepOpen) {
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        passwordInput.setEnabled(false);
                    } else {
                        dismiss();
                    }
                    if (inputFinishListener != null) {
                        inputFinishListener.onInputFinish(s.toString());
                    }
                }
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 80% of the screen width, truncated by the int cast: 1080 px gives 864, and
        // 1081 px also gives 864 (864.8 truncated).
        params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void onCloseClick(View view) {
        // This calls cancel rather than dismiss, so a cancel listener learns that the user closed
        // the dialog without finishing.
        cancel();
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate, so passwordInput is already set when the
        // check below runs.
        super.show();

        if (passwordInput != null) {
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // This asks for the keyboard directly, in addition to the always-visible soft
                // input mode set in initViews.
                imm.showSoftInput(passwordInput, 0);
            }
        }
    }

    public void setFeeInfo(String fee, String serviceFee, String withdrawRate){
        this.fee = fee;
        this.serviceFee = serviceFee;
        this.withdrawRate = withdrawRate;
    }

    public void setActionText(String action) {
        actionText = action;

        // Before onCreate the view is still null; in that case the stored text is applied in
        // initViews.
        if (actionView != null) {
            actionView.setText(actionText);
        }
    }

    public void setMoney(String money) {
        this.money = money;

        if (moneyView != null) {
            moneyView.setText(this.money);
        }

        if (moneyLayout != null) {
            if (!TextUtils.isEmpty(money)) {
                moneyLayout.setVisibility(View.VISIBLE);
            } else {
                moneyLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        inputFinishListener = listener;
    }

    /**
     * true: the sixth digit does not close the dialog but shows it loading while the caller
     * checks the password; the caller ends that with dismissLoading(), then dismiss() or
     * showError(message).
     */
    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    /** Ends the loading state: the input takes digits again. */
    public void dismissLoading() {
        // This touches the views directly, so it works only after the dialog has been shown at
        // least once.
        loadingView.setVisibility(View.GONE);
        passwordInput.setEnabled(true);
    }

    /** Shows the error (e.g. a wrong password) and clears the input for another try. */
    public void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        // Clearing the text fires afterTextChanged with length 0, which is not six, so no new
        // finish call follows.
        passwordInput.setText("");
    }

    public interface OnInputFinishListener {
        /**
         * Receives the six entered characters as typed.
         */
        void onInputFinish(String paymentPassword);
    }
}
