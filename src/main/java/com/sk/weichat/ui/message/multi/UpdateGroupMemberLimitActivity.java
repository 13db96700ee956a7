/*
 * Shows the group member limit screen: it reads the roomId and roomJid extras, hides the action
 * bar, sets the title and back button, and writes the ordinary and super group limits into two tip
 * texts.
 */
package com.sk.weichat.ui.message.multi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class UpdateGroupMemberLimitActivity extends BaseActivity {

    /**
     * Fixed defaults in members; groupMemberLimit feeds the auto-update tip and superGroupLimit
     * the super group text.
     */
    private int groupMemberLimit = 1000;
    private int largeGroupLimit = 2000;
    private int superGroupLimit = 5000;
    private int memberLimit;
    private String roomId;
    private String roomJid;

    private Button updateLimitButton;
    private TextView autoUpdateTv;
    private TextView superGroupLimitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group_member_limit);
        roomId = getIntent().getStringExtra("roomId");
        roomJid = getIntent().getStringExtra("roomJid");
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.update_group_member_limit_title);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        autoUpdateTv = (TextView) findViewById(R.id.auto_update_tv);
        // The limit is formatted into the string resource, so with the default the tip shows 1000.
        autoUpdateTv.setText(getString(R.string.group_member_limit_tip, groupMemberLimit));

        superGroupLimitTv = (TextView) findViewById(R.id.super_group_limit);
        superGroupLimitTv.setText(getString(R.string.super_group_limit, superGroupLimit));

        // The button is only looked up here; no click listener is attached in this class.
        updateLimitButton = (Button) findViewById(R.id.update_group_limit_btn);
    }
}
