/*
 * Shows a list of URL strings in a full-width dialog pinned to the bottom of the screen; tapping a
 * row closes it and passes that row's string to the listener. The constructor only stores the
 * context, the list and the listener. onCreate inflates the layout, and initViews then builds the
 * adapter, sets up the click handling and places the window. The adapter and the click handler
 * both index the same urls list, so a row's position maps to the string it displays.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.CommonAdapter;
import com.sk.weichat.util.ScreenUtils;
import com.sk.weichat.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择链接Dialog
 * <p>
 * Bottom-sheet list of URLs; a tap closes the dialog and passes the chosen URL to the listener.
 */
public class SelectURLDialog extends Dialog {
    private Context context;
    private UrlAdapter adapter;
    private ListView listView;
    private UrlSelectListener listener;
    /**
     * The constructor replaces this initial list with the caller's list, and both the adapter and
     * the click handler read that list by position.
     */
    private List<String> urls = new ArrayList<>();

    public SelectURLDialog(Context context, List<String> urls, UrlSelectListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.report_dialog);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        listView = findViewById(R.id.report_list);

        adapter = new UrlAdapter(context, urls);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position equals the adapter index, so this is the same string the
                // tapped row shows.
                String selectUrl = urls.get(position);
                // If the entry is null or there is no listener, the tap does nothing and the
                // dialog stays open.
                if (listener != null && selectUrl != null) {
                    // The dialog is dismissed before the callback, so it is already closing when
                    // onSelect runs.
                    dismiss();
                    listener.onSelect(selectUrl);
                }
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full screen width, and the gravity and animation set below make it
        // slide in along the bottom edge.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        window.setAttributes(lp);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    class UrlAdapter extends CommonAdapter<String> {

        public UrlAdapter(Context ctx, List<String> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.row_report, position);

            TextView tvUrl = (TextView) holder.getView(R.id.report_tv);
            // This reads the dialog's urls field rather than the adapter's own data argument, but
            // initViews passes that same list in, so they match.
            tvUrl.setText(urls.get(position));

            return holder.getConvertView();
        }
    }

    public interface UrlSelectListener {
        /**
         * 在点击链接时回调
         */
        void onSelect(String url);
    }
}
