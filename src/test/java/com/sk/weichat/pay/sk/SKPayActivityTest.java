/*
 * Robolectric tests for SKPayActivity's notice list, driven through AppHarness logins against the
 * stub server. The first test stores one notice of each listed type from "10012" in the chat
 * database and then opens the screen. It lays the list out and compares the visible texts of each
 * row. The second test opens the screen empty as Bob while Alice's transfer to him is claimed over
 * HTTP, and waits for the row to appear. open, rows and collect form the shared path: build the
 * activity, force a full layout, then read every visible TextView depth-first.
 */
package com.sk.weichat.pay.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.pay.TransferFixture;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.TransferApi;
import com.sk.weichat.util.ServerTimeUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class SKPayActivityTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private Accounts.Account alice, bob;

    @Before
    public void aliceAndBob() {
        // Alice gets a balance of 100 and a pay password so that TransferFixture can send from her
        // account in the second test; Bob needs neither because he only receives.
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.balance = 100;
        alice.setPayPassword("123456");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
    }

    private RecyclerView open() {
        // setup() takes the activity through create, start and resume before the list is looked
        // up, so its adapter has already loaded whatever is stored.
        return Robolectric.buildActivity(SKPayActivity.class).setup().get().findViewById(R.id.sk_pay_rcy);
    }

    /** The visible texts of each row, all rows laid out. */
    private static List<List<String>> rows(RecyclerView list) {
        // An exact 480 px width and a 20000 px height give the list room to bind rows far down, so
        // findViewHolderForAdapterPosition returns a holder for each position below rather than
        // null for rows outside a short viewport.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view drops its whole subtree, so fields a row type hides are missing from that
        // row's list rather than showing as empty strings.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are gathered depth-first in child order, which is the order each expected list in
        // the tests follows; EditText and Button count too since they are TextViews.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A notice from "10012" as the chat layer keeps it, its content encrypted as the server sends it. */
    private void store(int type, String content, long timeSend) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        // One packet id per type keeps the stored messages apart, since each test stores each type
        // once.
        message.setPacketId("p" + type);
        message.setFromUserId("10012");
        message.setTimeSend(timeSend);
        // Type 5 is stored as plain text; every other type is encrypted with its own packet id, so
        // the screen must decrypt each message with that same id to show the fields asserted
        // below.
        message.setContent(type == 5 ? content : TransferApi.encrypt(content, message.getPacketId()));
        ChatMessageDao.getInstance().saveMessage(alice.userId, "10012", message);
    }

    @Test
    public void showsEachStoredNoticeInItsRow() {
        app.login(alice, "secret1");
        // With nothing stored the list starts hidden; only the later open after storing shows it.
        assertEquals(View.GONE, open().getVisibility());

        FriendDao.getInstance().createFriend(bob.userId, "Bob");
        // t is in seconds and ms in milliseconds; some notices carry seconds (createTime, time)
        // and others milliseconds (payTime, withdrawTime), yet each must display the same instant.
        long t = 1700000000L, ms = t * 1000;
        // Expected times come from ServerTimeUtil itself, so the test holds whatever time zone and
        // locale the run uses.
        String day = ServerTimeUtil.formatDateTime(ms), chat = ServerTimeUtil.formatChatTime(ms), full = ServerTimeUtil.formatFullTime(ms);
        String[][] notices = {
                {"89", "{money:10,userId:'" + alice.userId + "',toUserId:'" + bob.userId + "',createTime:" + t + ",outTime:" + t + "}"},
                {"77", "{money:3.5,reason:'Expired',time:" + t + ",sendTime:" + t + "}"},
                {"90", "{money:'2.00',createTime:" + t + ",type:1,userName:'Alice',toUserName:'Shop'}"},
                {"93", "{money:'4.00',createTime:" + t + ",type:2,userName:'Alice',toUserName:'Carol'}"},
                {"97", "{money:'6.00',name:'Dave'}"},
                {"78", "{money:'7.00',type:'Scan',status:'Done',createTime:" + t + "}"},
                {"79", "{money:'8.00',status:'Pending',createTime:" + t + ",withdrawAccount:{type:'Alipay'}}"},
                {"98", "{payTime:" + ms + ",money:9,desc:'Bank',status:1,tradeNo:'T98'}"},
                {"99", "{cardCode:'6222000011112222',bankName:'ICBC',money:20,fee:0.1,serviceFee:1,withdrawTime:" + ms + ",resultStr:'Paid',tradeNo:'T99'}"},
                {"-1", "x"},
                {"5", "raw text"},
        };
        for (int i = 0; i < notices.length; i++) {
            // Send times ms+0 to ms+10 give the notices distinct, rising times, and the assertions
            // expect the rows in the same order as the array.
            store(Integer.parseInt(notices[i][0]), notices[i][1], ms + i);
        }
        RecyclerView list = open();
        assertEquals(View.VISIBLE, list.getVisibility());
        List<List<String>> rows = rows(list);
        // Money is shown with two decimals: 10 becomes "￥10.00", and at row 1 3.5 becomes "￥3.50".
        assertEquals(List.of(chat, day, "￥10.00", "Bob did not receive it within 24 hours", day, day), rows.get(0));
        assertEquals(List.of(chat, "￥3.50", "Expired", day, day), rows.get(1));
        assertEquals(List.of("￥2.00", "Shop", day), rows.get(2));
        assertEquals(List.of("￥4.00", "Carol", day), rows.get(3));
        assertEquals(List.of("￥6.00", "Dave"), rows.get(4));
        assertEquals(List.of("￥7.00", "Scan", "Done", day), rows.get(5));
        assertEquals(List.of("￥8.00", "Alipay", "Pending", day), rows.get(6));
        assertEquals(List.of(chat, "￥9.00", "Bank", "成功", full, "T98"), rows.get(7));
        // The bank name is followed by the last four digits of cardCode, "6222000011112222" giving
        // "ICBC(2222)", and fee 0.1 and serviceFee 1 show as "￥0.10" and "￥1.00".
        assertEquals(List.of(chat, "￥20.00", "￥0.10", "￥1.00", "ICBC(2222)", "Paid", full, "T99"), rows.get(8));
        // Type -1 shows only the sk_pay_notice string; its content "x" does not appear.
        assertEquals(List.of(app.context.getString(R.string.sk_pay_notice)), rows.get(9));
        // The plain-text type 5 row shows an empty text before its content.
        assertEquals(List.of("", "raw text"), rows.get(10));
    }

    @Test
    public void aReceiptNoticeArrivesWhileOpen() {
        app.login(alice, "secret1");
        // Alice sends 10.00 to Bob; the returned JSON carries the transfer id that the claim
        // request needs.
        JSONObject sent = TransferFixture.send(app, bob, "10.00");
        app.login(bob, "secret2");
        // Bob opens the list before the claim, so the row must arrive while the screen is open and
        // not be read from storage at start.
        RecyclerView list = open();
        boolean[] received = {false};
        HttpUtils.request().url(app.coreManager().getConfig().transferReceiveUrl).param("id", sent.getString("id")).build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Only result code 1 counts as a successful claim; onError leaves the flag
                        // false.
                        received[0] = result.getResultCode() == 1;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
        // The test proceeds only once the claim has succeeded and the adapter holds exactly one
        // row.
        AppHarness.waitFor(() -> received[0] && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> row = rows(list).get(0);
        assertEquals("￥10.00", row.get(0));
        assertEquals("Alice", row.get(1));
        // The time text is only checked for being non-empty, since the transfer's timestamp comes
        // from the run and is not fixed.
        assertTrue(row.get(2).length() > 0);
    }
}
