package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Report;

/**
 * The reasons to report a user or a group; a tap on one closes the dialog and reports it. The
 * reasons' ids are 1xx against a user and 2xx against a group.
 */
public class ReportDialog extends Dialog {
    private final boolean isGroup;
    private final OnReportListener listener;

    public interface OnReportListener {
        void onReport(Report report);
    }

    public ReportDialog(Context context, boolean isGroup, OnReportListener listener) {
        super(context, R.style.BottomDialog);
        this.isGroup = isGroup;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dialog);
        String[] reasons = getContext().getResources().getStringArray(R.array.report_reasons);
        ListView list = findViewById(R.id.report_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.row_report, R.id.report_tv, reasons));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onReport(new Report((isGroup ? 200 : 100) + position + 1, reasons[position]));
        });
    }
}
