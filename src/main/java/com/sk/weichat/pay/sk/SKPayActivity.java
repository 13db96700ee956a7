/*
 * Shows the payment notifications stored under the conversation id "10012" and keeps the screen
 * updated as new ones arrive. On create it loads stored messages from ChatMessageDao, reverses
 * their order and hands the list to SKPayAdapter. Then, for as long as the activity lives, it
 * listens through XmppManager and appends incoming messages for that id to the same list on the
 * view's thread. Listener registration in onCreate is paired with removal in onDestroy.
 */
package com.sk.weichat.pay.sk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * @des 支付消息通知中心
 */
public class SKPayActivity extends BaseActivity implements MessageListener {

    /**
     * The adapter keeps this same list object, so appending here and calling notify is enough to
     * update the screen.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private RecyclerView messageList;
    private SKPayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sk_pay);
        initTitleBar();
        initMessageList();
        // Registered only after initMessageList, so messageList and adapter already exist when a
        // callback posts to them.
        XmppManager.getInstance().addMessageListener(this);
    }

    /**
     * 初始化標題欄
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(view -> onBackClick(view));
        ((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.sk_pay));
    }

    private void onBackClick(View view) { finish(); }

    /**
     * 消息列表
     */
    private void initMessageList() {
        messages = new ArrayList<>();
        List<ChatMessage> backChatList = ChatMessageDao.getInstance()
                .getMessages(messages, coreManager.getSelf().getUserId(), "10012", ServerTimeUtil.now(), 1000);
        // The DAO result is reversed before display, and the view then scrolls to the last
        // position, so the item the DAO returned first ends up at the bottom, where the list
        // opens.
        Collections.reverse(backChatList);
        messages.addAll(backChatList);
        messageList = (RecyclerView)findViewById(R.id.sk_pay_rcy);
        adapter = new SKPayAdapter(messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(adapter);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.scrollToPosition(adapter.getItemCount() - 1);
        // With no stored messages the list starts hidden; appendMessage makes it visible again.
        messageList.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onMessageReceived(String id, ChatMessage message, boolean carbon) {
        Log.e("=====消息通知=====", "我没在这里，但是进来了啊？？？");
        // Only messages for the id "10012" are taken, and true is returned just for them.
        if (id.equals("10012")) {
            // post queues the append on the view's thread, so the list and adapter are changed
            // only there.
            messageList.post(() -> appendMessage(message));
            return true;
        }
        return false;
    }

    /**
     * 接受最新消息
     * @param message
     */
    private void appendMessage(ChatMessage message) {
        // Needed when the screen started empty and the list was hidden.
        messageList.setVisibility(View.VISIBLE);
        messages.add(message);
        // The new index is size - 1 after the add: with 3 items, the new message lands at index 3
        // and the size becomes 4.
        adapter.notifyItemInserted(messages.size() - 1);
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onStatusChanged(int oldState, String statusText) { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further callbacks from posting into views of a finished activity.
        XmppManager.getInstance().removeMessageListener(this);
    }
}
