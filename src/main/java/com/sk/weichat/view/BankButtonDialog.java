/*
 * Builds a bottom dialog listing withdraw channels from a card list and three channel statuses,
 * and reports the user's pick to a listener. The statuses are read once in onCreate, so
 * setChannelStatus must be called before the dialog is first shown. Picking a card or the add row
 * dismisses the dialog and calls onSelect or onAddCard; only the Cancel button or Back goes
 * through cancel and reaches onCancel.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.redpacket.BankCard;
import com.sk.weichat.util.BankLogoLoader;
import com.sk.weichat.util.ViewFinder;

import java.util.List;

/**
 * Picks the withdraw channel: one of the bound cards, Alipay or WeChat (the "ALIPAY" and
 * "WECHAT" entries of the list), or binding a new card. Closed channels are left out.
 */
public class BankButtonDialog extends Dialog {
    private final List<BankCard> cards;
    private final BankSelectListener listener;
    /**
     * With defaults of 1, every channel is open if setChannelStatus is never called.
     */
    private int bankStatus = 1;
    private int alipayStatus = 1;
    private int wechatStatus = 1;

    public interface BankSelectListener {
        void onSelect(BankCard bankCard);

        void onAddCard();

        void onCancel();
    }

    /** @param cards may be null (not loaded yet) */
    public BankButtonDialog(Context context, List<BankCard> cards, BankSelectListener listener) {
        super(context, R.style.BottomDialog);
        this.cards = cards;
        this.listener = listener;
        // Fires only on cancel(), from the Cancel button or Back; the dismiss() calls made on a
        // pick do not trigger it.
        setOnCancelListener(dialog -> listener.onCancel());
    }

    /** Each channel is offered only when its status is 1 (the config's enable...Withdraw). */
    public void setChannelStatus(int bank, int alipay, int wechat) {
        bankStatus = bank;
        alipayStatus = alipay;
        wechatStatus = wechat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bank_button);
        LinearLayout list = findViewById(R.id.bank_list);
        if (cards != null) {
            for (BankCard card : cards) {
                String code = card.getBankCode();
                // The entry's bank code picks the status that gates it. For example, code "ALIPAY"
                // with alipayStatus 0 is skipped, and any code other than the two names falls
                // under bankStatus.
                int status = "ALIPAY".equals(code) ? alipayStatus : "WECHAT".equals(code) ? wechatStatus : bankStatus;
                if (status == 1) {
                    list.addView(cardRow(list, card));
                }
            }
        }
        // The add-card row reuses the card row layout with its card part hidden. It is appended
        // after all cards, and only while bank withdraw is open.
        if (bankStatus == 1) {
            View addRow = row(list);
            ViewFinder.find(addRow, R.id.m_bank_card_ll).setVisibility(View.GONE);
            ViewFinder.find(addRow, R.id.bind_card).setOnClickListener(v -> {
                dismiss();
                listener.onAddCard();
            });
            list.addView(addRow);
        }
        findViewById(R.id.cancel).setOnClickListener(v -> cancel());
    }

    private View row(LinearLayout list) {
        return LayoutInflater.from(getContext()).inflate(R.layout.a_item_bank_card, list, false);
    }

    private View cardRow(LinearLayout list, BankCard card) {
        View row = row(list);
        // Each card row shows the logo, name and number, hides the bind button and selects the
        // card on tap. An empty getBankCardLastFourNum leaves the number blank; otherwise
        // getDesBankCardNum is shown.
        BankLogoLoader.load((ImageView) ViewFinder.find(row, R.id.im_bank_logo), card.getBankCode());
        ((TextView) ViewFinder.find(row, R.id.tv_bank_name)).setText(card.getBankName());
        ((TextView) ViewFinder.find(row, R.id.tv_bank_card)).setText(card.getBankCardLastFourNum().isEmpty() ? "" : card.getDesBankCardNum());
        ViewFinder.find(row, R.id.bind_card).setVisibility(View.GONE);
        ViewFinder.find(row, R.id.m_bank_card_ll).setOnClickListener(v -> {
            dismiss();
            listener.onSelect(card);
        });
        return row;
    }
}
