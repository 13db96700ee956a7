package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Opened right after a login to fetch the user's data (friends, rooms, ...) before the main
 * screen; only its plainest screen here.
 */
public class DataDownloadActivity extends BaseActivity {

    /**
     * @param isupdate 1 when the server asks for all data to be fetched again
     * @param password the password typed at login (empty after an SMS login)
     */
    public static void start(Context context, int isupdate, String password) {
        context.startActivity(new Intent(context, DataDownloadActivity.class)
                .putExtra("isupdate", isupdate).putExtra("password", password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.data_download, null);
    }
}
