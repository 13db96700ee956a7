/*
 * Wallet screen with a hidden action bar and its own title row. Its three entries open the balance
 * screen, the cloud wallet (or its opening flow while WalletHelper reports it not yet opened) and
 * the bank card flow. On each resume it may show the configured app notice until the user confirms
 * it once, which is recorded in a flag on MyApplication.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.dialog.AppNoticeDialog;
import com.sk.weichat.ui.dialog.NoticeDialogListener;
import com.sk.weichat.ui.yeepay.YeepayOpenActivity;
import com.sk.weichat.ui.yeepay.YeepayWallet;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    /**
     * The target depends on WalletHelper.useWxPay: true opens this screen, and false goes straight
     * to WxPayBlance, the screen that the balance entry here also opens.
     */
    public static void launch(Context ctx) {
        if (WalletHelper.useWxPay) {
            ctx.startActivity(new Intent(ctx, MyWalletActivity.class));
        } else {
            ctx.startActivity(new Intent(ctx, WxPayBlance.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        initTitleBar();
        initClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so a notice that was closed without
        // confirming is offered again when the user returns.
        showAppNotice();
    }

    private void initTitleBar() {
        // The layout supplies its own back icon and centered title, so the action bar is hidden
        // rather than used.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.my_purse));

    }

    private void initClickListeners() {
        findViewById(R.id.my_change).setOnClickListener(v -> openWxBalance(v));

        findViewById(R.id.my_cloud_wallet).setOnClickListener(v -> onCloudWalletClick(v));

        findViewById(R.id.bank_card).setOnClickListener(v -> onBankCardClick(v));
    }

    private void openWxBalance(View view) {
        startActivity(new Intent(this, WxPayBlance.class));
    }

    private void onCloudWalletClick(View view) {
        // The check is repeated on each click, so once the opening flow has succeeded the same
        // entry leads to the wallet itself.
        if (WalletHelper.isYeepayOpened(this)) {
            YeepayWallet.start(this);
        } else {
            YeepayOpenActivity.start(this);
        }
    }

    private void onBankCardClick(View view) {
        WalletHelper.openBankCard(mContext, coreManager);
    }

    /**
     * Kept as a field so that a resume while the notice is still open does not stack a second
     * dialog.
     */
    AppNoticeDialog noticeDialog;

    /**
     * Shows nothing if the shared flag is already set, the notice is still open or the configured
     * notice is empty.
     */
    private void showAppNotice() {
        if (!MyApplication.appNoticeShown && (noticeDialog == null || !noticeDialog.isShowing())) {
            String appNotice = coreManager.getConfig().appNotice;
            if (!TextUtils.isEmpty(appNotice)) {
                noticeDialog = new AppNoticeDialog(this, appNotice, new NoticeDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (noticeDialog != null) {
                            // Only confirming sets the shared flag; onCancel does nothing, so the
                            // notice is offered again on the next resume.
                            MyApplication.appNoticeShown = true;
                            noticeDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                noticeDialog.show();
            }
        }
    }


}
