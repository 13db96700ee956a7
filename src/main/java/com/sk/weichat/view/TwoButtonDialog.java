/*
 * Shows a bottom sheet with two labeled option rows, each with an optional left icon, plus a third
 * row that gets no text here. Both constructors store the texts and the listener, and the
 * six-argument form also stores two icon resource ids. initViews applies these in onCreate and
 * registers the three row layouts for clicks. A tap closes the sheet and calls onFirst, onSecond
 * or onThird depending on the row id.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtils;

/**
 * 两个选项
 */
public class TwoButtonDialog extends Dialog implements View.OnClickListener {
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private TextView firstView;
    private TextView secondView;

    /**
     * 0 is never a valid resource id, so it means no icon. The four-argument constructor leaves
     * both icons at 0.
     */
    private int firstIcon = 0;
    private int secondIcon = 0;
    private String firstText;
    private String secondText;
    /**
     * onClick calls this without a null check, so a non-null listener is required.
     */
    private TwoButtonListener listener;

    public TwoButtonDialog(Context context, String firstText, String secondText, int firstIcon, int secondIcon, TwoButtonListener listener) {
        super(context, R.style.BottomDialog);
        this.firstText = firstText;
        this.secondText = secondText;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.listener = listener;
    }

    public TwoButtonDialog(Context context, String firstText, String secondText, TwoButtonListener listener) {
        super(context, R.style.BottomDialog);
        this.firstText = firstText;
        this.secondText = secondText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_button_two);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        firstLayout = findViewById(R.id.tv1);
        secondLayout = findViewById(R.id.tv2);
        thirdLayout = findViewById(R.id.tv3);

        firstView = findViewById(R.id.tvFirst);
        secondView = findViewById(R.id.tvSecond);

        firstView.setText(firstText);
        secondView.setText(secondText);

        if (firstIcon != 0) {
            Drawable drawableFirst = getContext().getResources().getDrawable(firstIcon);
            // setCompoundDrawables draws nothing unless bounds are set. Here the bounds take the
            // drawable's minimum size, so a drawable reporting 24×24 is drawn at 24×24 to the left
            // of the text.
            drawableFirst.setBounds(0, 0, drawableFirst.getMinimumWidth(), drawableFirst.getMinimumHeight());
            // Only the left slot is filled, and the null arguments clear any top, right or bottom
            // drawables set in the layout.
            firstView.setCompoundDrawables(drawableFirst, null, null, null);
        }

        if (secondIcon != 0) {
            Drawable drawableSecond = getContext().getResources().getDrawable(secondIcon);
            drawableSecond.setBounds(0, 0, drawableSecond.getMinimumWidth(), drawableSecond.getMinimumHeight());
            secondView.setCompoundDrawables(drawableSecond, null, null, null);
        }

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, with bottom gravity and the slide animation below, makes the dialog behave
        // as a bottom sheet.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        window.setAttributes(lp);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatch, so it is already closing when the callback for
        // the tapped row runs.
        dismiss();
        switch (v.getId()) {
            case R.id.tv1:
                listener.onFirst();
                break;

            case R.id.tv2:
                listener.onSecond();
                break;

            case R.id.tv3:
                listener.onThird();
                break;
        }
    }

    public interface TwoButtonListener {
        void onFirst();

        void onSecond();

        void onThird();
    }
}
