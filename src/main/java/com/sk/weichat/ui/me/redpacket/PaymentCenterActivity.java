/*
 * Shows the payment-center screen with its own title row and sends taps on three rows to the bill
 * list, the pay-password change screen or the pay-password reset screen. The reset row opens its
 * screen only when the core manager reports a bound phone.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sk.weichat.R;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.accountsecurity.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.accountsecurity.ResetPayPasswordActivity;
import com.sk.weichat.view.SkinImageView;
import com.sk.weichat.view.SkinTextView;

public class PaymentCenterActivity extends BaseActivity implements View.OnClickListener {
    private SkinImageView backIcon;
    private SkinTextView titleView;
    private RelativeLayout billLayout, passwordSettingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_center);
        initViews();
    }

    private void initViews() {
        // The layout carries its own back icon and centred title, so the support action bar is
        // hidden and only that row shows.
        getSupportActionBar().hide();

        backIcon = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getResources().getString(R.string.payment_center));
        titleView.setTextColor(getResources().getColor(R.color.black));
        billLayout = findViewById(R.id.bill);
        passwordSettingLayout = findViewById(R.id.setting_password);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three rows share this activity's onClick, which dispatches on the view id; the back
        // icon has its own listener that only finishes.
        billLayout.setOnClickListener(this);
        passwordSettingLayout.setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch builds and starts its own intent, so this local only holds whichever target
        // was chosen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bill:
                intent = new Intent(this, MyConsumeRecordNew.class);
                startActivity(intent);
                break;
            case R.id.setting_password:
                intent = new Intent(this, ChangePayPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.reset_password:
                // Without a bound phone the reset path stops here with a tip and opens nothing;
                // the bill and password-change rows have no such check.
                if (!coreManager.isPhoneBound()) {
                    ProgressDialogHelper.tip(mContext, getString(R.string.band_phone_start));
                    return;
                }
                intent = new Intent(this, ResetPayPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
