package com.sk.weichat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.SecretKeyUtils;
import com.sk.weichat.util.secure.CryptoUtil;
import com.sk.weichat.util.secure.PasswordEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pay-password dialog, and requests signed with the pay password.
 */
public class PasswordDialogHelper {

    public interface PasswordCallback<T> {
        void apply(T value);
    }

    public interface SignCallback {
        /** @param key the signing key (from the user and the pay password) */
        void apply(Map<String, String> params, byte[] key);
    }

    /**
     * Shows the pay-password dialog titled {@code title}. With an amount (its row shown) it
     * confirms a payment and closes on the sixth digit. Without one the caller checks the password
     * (checkPayPasswordUrl): the dialog stays open, loading, until the caller ends it with
     * dismissLoading() and then dismiss() or showError(message).
     */
    public static PayPasswordVerifyDialog showPayPasswordDialog(Context context, String title, String amount, PasswordCallback<String> callback) {
        PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(context);
        dialog.setActionText(title);
        dialog.setMoney(amount);
        dialog.setKeepOpen(TextUtils.isEmpty(amount));
        dialog.setOnInputFinishListener(callback::apply);
        dialog.show();
        return dialog;
    }

    /** The pay-password dialog for a withdrawal: amount and fee rows; closes on the sixth digit. */
    public static void showWithdrawPasswordDialog(Context context, String title, String amount, String fee,
                                                  String serviceFee, String feeRateText, PasswordCallback<String> callback) {
        PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(context);
        dialog.setActionText(title);
        dialog.setMoney(amount);
        dialog.setFeeInfo(fee, serviceFee, feeRateText);
        dialog.setOnInputFinishListener(callback::apply);
        dialog.show();
    }

    /**
     * Signs a pay request of the signed-in user: adds {@code payPassword}
     * (PasswordEncryptor.encrypt) and {@code secret}, the hex HMAC-SHA256 of {@code signData}
     * keyed with MD5(userId + CryptoUtil.encodePassword(payPassword)), to {@code params} and hands
     * them on. The server checks both. Fails (onError) with nobody logged in.
     */
    public static void signRequest(Context context, String payPassword, Map<String, String> params, String signData,
                                   PasswordCallback<Throwable> onError, SignCallback onSigned) {
        User self = CoreManager.getInstance(context).getSelf();
        byte[] key;
        try {
            if (self == null) {
                throw new IllegalStateException("not logged in");
            }
            key = SecretKeyUtils.createKey(self.getUserId() + CryptoUtil.encodePassword(payPassword));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder secret = new StringBuilder();
            for (byte b : mac.doFinal(signData.getBytes(StandardCharsets.UTF_8))) {
                secret.append(String.format("%02x", b));
            }
            params.put("payPassword", PasswordEncryptor.encrypt(self.getUserId(), payPassword));
            params.put("secret", secret.toString());
        } catch (GeneralSecurityException | RuntimeException e) {
            onError.apply(e);
            return;
        }
        onSigned.apply(params, key);
    }
}
