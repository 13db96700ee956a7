/*
 * Shows the extra actions for one contact: setting a remark, reporting, switching the blacklist
 * and deleting the contact. Blacklist and delete actions first ask the server whether red packets
 * or transfers are still pending, then show a confirmation, then call an HTTP endpoint. After a
 * successful blacklist add or remove call, a NewFriendMessage is sent and its packet id is kept in
 * a field. The XMPP send-state listener later reports that message, and handleFriendMessageAck
 * matches the id to update the local tables, the blacklist and the friend list. Deleting does its
 * local cleanup right after the HTTP success instead, and resultChanged tells the caller whether
 * to reload.
 */
package com.sk.weichat.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Report;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.event.EventSyncFriendOperating;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.FriendBroadcast;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.NewFriendDao;
import com.sk.weichat.helper.FriendHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.single.SetRemarkActivity;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ReportDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.SwitchButton;
import com.sk.weichat.xmpp.XmppManager;
import com.sk.weichat.xmpp.listener.NewFriendListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Registered as a NewFriendListener for its whole lifetime, so send results of its own friend
 * messages arrive in onNewFriendSendStateChange.
 */
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener, NewFriendListener {

    /**
     * Kept so that anonymous callbacks and dialogs can reach the activity without the outer-class
     * prefix.
     */
    private Context context = this;
    private User user;
    private Friend friend;
    private String friendUserId;  //好友id
    private String myUserId;   //我自己的id
    private Button deleteButton;
    private RelativeLayout remarkLayout;
    private RelativeLayout reportLayout;
    private RelativeLayout blackLayout;
    private SwitchButton blackSwitch;
    /**
     * Packet ids of the last blacklist-add, blacklist-remove and delete messages; an incoming ack
     * or failure is matched against them, and a null id never matches.
     */
    private String addBlackPacketId = null;
    private String removeBlackPacketId = null;
    private String deletePacketId = null;
    /**
     * Set whenever a remark, blacklist or delete action may have changed the contact; the back
     * arrow then returns RESULT_OK so the caller can reload.
     */
    private boolean resultChanged = false;
    /**
     * Set right before the switch is turned off from code; the next removeFromBlacklist call
     * clears it and returns, so turning the switch back does not send a remove request.
     */
    private boolean skipBlackToggle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        // The user extra is required, because initViews reads its id without a null check; the
        // friend extra may be absent and then counts as status 0.
        user = getIntent().getParcelableExtra("user");
        friend = (Friend) getIntent().getSerializableExtra("friend");
        // Paired with the removal in onDestroy, so XMPP send results stop reaching this activity
        // once it is gone.
        XmppManager.getInstance().addNewFriendListener(this);

        initViews();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmppManager.getInstance().removeNewFriendListener(this);
    }


    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a change is reported; otherwise the caller gets the default result.
                if (resultChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.more_info));
    }

    private void initViews() {
        // The signed-in user's id is the owner key for every local friend table update below.
        myUserId = coreManager.getSelf().getUserId();
        friendUserId = user.getUserId();

        deleteButton = (Button) findViewById(R.id.delete_btn);
        reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
        remarkLayout = (RelativeLayout) findViewById(R.id.rn_rl);
        blackLayout = (RelativeLayout) findViewById(R.id.black_rl);
        reportLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        blackSwitch = findViewById(R.id.sb_black_list);

        // Status decides which rows appear. Example: a blacklisted friend has status -1, so the
        // status != 2 check first hides the blacklist row and the delete button, then the -1 check
        // shows the row again with the switch on, while delete stays hidden.
        int status = friend != null ? friend.getStatus() : 0;
        // 公众号按 status 8 处理
        if (user != null && user.getUserType() == 2) {
            status = 8;
        }
        // Only report stays visible; remark, blacklist and delete are hidden.
        if (status == 8) {
            // 屏蔽黑名单,删除好友
            blackLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // 备注
            remarkLayout.setVisibility(View.GONE);
            // 举报
            reportLayout.setVisibility(View.VISIBLE);
        }

        // 除status=2正常好友状态其他的显示都不能出现
        if (status != 2) {
            blackLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        // 在黑名单中
        if (status == -1) {
            blackSwitch.setChecked(true);
            blackLayout.setVisibility(View.VISIBLE);
        }

        // The listener is attached after the initial setChecked, so restoring the switch for a
        // blacklisted friend does not start an add-to-blacklist flow.
        blackSwitch.setOnCheckedChangeListener(this::onBlackSwitchChanged);
    }

    /**
     * Turning the switch on starts the pending-transaction check and confirmation; turning it off
     * sends a remove request, unless skipBlackToggle marks the change as a reset made by code.
     */
    private void onBlackSwitchChanged(SwitchButton buttonView, boolean isChecked) {
        if (isChecked) {
            requestBlacklistCheck(friend);
        } else {
            removeFromBlacklist(friend);
        }
    }


    /**
     * Called from the ack handler: the button is hidden once the contact is blacklisted and shown
     * again after removal.
     */
    private void showDeleteButton(boolean isShow) {
        if (isShow) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                // 删除好友
                confirmDeleteFriend(friend, false);
                break;
            case R.id.rn_rl:
                // Falls back to an empty remark when the user has no friend record attached.
                String friRemark = "";
                if (user != null && user.getFriends() != null) {
                    friRemark = user.getFriends().getPhoneRemark();
                }
                // Opening the remark screen counts as a change, so resultChanged is set before any
                // remark is saved.
                SetRemarkActivity.start(this, friendUserId, friRemark);
                // 修改了备注名
                resultChanged = true;
                break;
            case R.id.report_rl:
                // 举报
                ReportDialog reportDialog = new ReportDialog(this, false, new ReportDialog.OnReportListener() {
                    @Override
                    public void onReport(Report report) {
                        // The reason sent is the id of the report the dialog returns.
                        reportUser(user.getUserId(), report);
                    }
                });
                reportDialog.show();
                break;
            default:
        }
    }

    // 加入黑名单
    private void requestBlacklistCheck(Friend friend) {
        // The switch is already on here; if transactions are pending, it is turned back off with
        // skipBlackToggle set, so no remove request follows.
        this.checkPendingTransactions(result -> {
            // String.valueOf lets the Object result of the raw callback be compared with "ok".
            if (TextUtils.equals(String.valueOf(result), "ok")) {
                showBlacklistConfirm(friend, result);
            } else {
                skipBlackToggle = true;
                this.blackSwitch.setChecked(false);
            }
        });
    }

    /**
     * The result argument is not read; cancelling resets the switch the same way a refused check
     * does.
     */
    private void showBlacklistConfirm(Friend friend, Object result) {
        SelectionFrame selectionFrame = new SelectionFrame(context);
        selectionFrame.setContent(getString(R.string.add_black_list), getString(R.string.sure_add_friend_blacklist), new SelectionFrame.ActionListener() {
            @Override
            public void onConfirm() {
                addToBlacklist(friend);
            }

            @Override
            public void onCancel() {
                skipBlackToggle = true;
                blackSwitch.setChecked(false);
            }
        });
        selectionFrame.show();
    }

    /**
     * Posts access_token and toUserId to the blacklist-add endpoint while a progress dialog covers
     * the screen.
     */
    private void addToBlacklist(Friend friend) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());
        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().blacklistAddUrl).params(params).build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogHelper.dismiss();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    // A 507 message is sent only for status 2 or 8; its ack later finishes the
                    // local blacklist update and closes the screen.
                    if (friend.getStatus() == 2 || friend.getStatus() == 8) {
                        // 拉黑要成功了才发消息
                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 507, null, friend);
                        coreManager.sendNewFriendMessage(friend.getUserId(), message);
                        // Stored so that handleFriendMessageAck or onMessageFailed can recognise
                        // this message.
                        addBlackPacketId = message.getPacketId();
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showToast(context, result.getResultMsg());
                    } else {
                        ToastUtil.showToast(context, R.string.tip_server_error);
                    }
                    // Not blacklisted: the switch goes back without a remove request.
                    skipBlackToggle = true;
                    blackSwitch.setChecked(false);
                }
                // Set after any server answer, whether it succeeded or not.
                resultChanged = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                Toast.makeText(context, getString(R.string.add_blacklist_fail), Toast.LENGTH_SHORT).show();
                // A network failure resets the switch the same way a refused request does.
                skipBlackToggle = true;
                blackSwitch.setChecked(false);
            }
        });
    }


    // 从黑名单移除
    private void removeFromBlacklist(Friend friend) {
        // Uses up the flag set when the switch was reset from code, so that reset sends nothing.
        if (skipBlackToggle) {
            skipBlackToggle = false;
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", user.getUserId());
        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().blacklistRemoveUrl).params(params).build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogHelper.dismiss();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    // Sends a 509 message; the local blacklist removal waits for its ack in
                    // handleFriendMessageAck.
                    NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 509, null, friend);
                    coreManager.sendNewFriendMessage(friend.getUserId(), message);
                    removeBlackPacketId = message.getPacketId();
                } else {
                    if (!TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtil.showToast(context, result.getResultMsg());
                    } else {
                        ToastUtil.showToast(context, R.string.tip_server_error);
                    }
                }

                resultChanged = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                Toast.makeText(context, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Stops silently for status 0 and refuses two fixed user ids with a toast; otherwise it waits
     * for the pending-transaction check, and only an "ok" result opens the confirmation.
     * isCancleAttention only selects the prompt text.
     */
    private void confirmDeleteFriend(Friend friend, boolean isCancleAttention) {
        if (friend.getStatus() == 0) {
            return;
        } else if (friend.getUserId().equals("10000") || friend.getUserId().equals("10012")) {
            Toast.makeText(context, getString(R.string.tip_not_allow_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        this.checkPendingTransactions(result -> {
            if (TextUtils.equals(String.valueOf(result), "ok")) {
                showDeleteFriendDialog(isCancleAttention, friend, result);
            }
        });
    }

    private void showDeleteFriendDialog(boolean isCancleAttention, Friend friend, Object result) {
        String title = getString(R.string.prompt_title);
        // false selects the delete-friend prompt and true the cancel-attention prompt; onClick,
        // the only caller here, passes false.
        String prompt = getString(!isCancleAttention ? R.string.sure_delete_friend : R.string.cancel_attention_prompt);
        SelectionFrame selectionFrame = new SelectionFrame(context);
        selectionFrame.setContent(title, prompt, new SelectionFrame.ActionListener() {
            @Override
            public void onConfirm() {
                // Confirming starts the delete request; cancelling just closes the dialog.
                deleteFriend(friend, 1);
            }

            @Override
            public void onCancel() {
            }
        });
        selectionFrame.show();
    }

    /**
     * Asks the pending-transaction endpoint about this.friend, with type "0". A failed result or a
     * network error shows an error toast and never calls the callback.
     */
    private void checkPendingTransactions(ApplyCallback callback) {
        ProgressDialogHelper.show(this.context);

        Map<String, String> params = new HashMap<>();
        params.put("friendId", this.friend.getUserId());
        params.put("type", "0");
        HttpUtils.request().url(coreManager.getConfig().pendingTransactionUrl).params(params).build().execute(new BaseCallback<JSONObject>(JSONObject.class) {

            @Override
            public void onResponse(ObjectResult<JSONObject> result) {
                ProgressDialogHelper.dismiss();
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    JSONObject data = result.getData();
                    // The callback gets "ok" only when both counts are zero or less. Example:
                    // redPacketCount 0 and transferCount 1 gives the tip and "no".
                    if (data.getInteger("redPacketCount") <= 0 && data.getInteger("transferCount") <= 0) {
                        callback.apply("ok");
                    } else {
                        ProgressDialogHelper.tip(context, getString(R.string.not_done_transaction));
                        // 有待处理订单不允许删除
                        callback.apply("no");
                    }
                } else {
                    ToastUtil.showServerError(context);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                ToastUtil.showNetworkError(context);
            }
        });
    }


    // 删除好友
    private void deleteFriend(final Friend friend, final int type) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());
        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().friendDeleteUrl).params(params).build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogHelper.dismiss();
                // Unlike blacklisting, the local cleanup runs right after the HTTP success and
                // does not wait for the 505 message ack.
                if (Result.checkSuccess(context, result)) {
                    NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 505, null, friend);
                    coreManager.sendNewFriendMessage(user.getUserId(), message);
                    // Removes the friend using the id carried in the new message.
                    FriendHelper.removeFriend(myUserId, message.getUserId());
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setContent(user.getUserType() == 2 ? getString(R.string.delete_firend_public) + user.getNickName() : getString(R.string.delete_firend) + user.getNickName());
                    chatMessage.setTimeSend(ServerTimeUtil.now());
                    // Stores a notice as the last message of the entry kept under id "10001"; its
                    // prefix text depends on whether the user is type 2.
                    FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", chatMessage);
                    message.setContent(chatMessage.getContent());
                    NewFriendDao.getInstance().createOrUpdateNewFriend(message);
                    NewFriendDao.getInstance().changeNewFriendState(user.getUserId(), 16);
                    XmppManager.getInstance().notifyNewFriend(myUserId, message, true);
                    FriendBroadcast.broadcastRefresh(context);
                    // Status 0 makes any later confirmDeleteFriend call return early.
                    MoreInfoActivity.this.friend.setStatus(0);

                    // RESULT_OK is set, then MainActivity is opened and this screen finished,
                    // since the contact is gone from the local data.
                    setResult(RESULT_OK);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
                // The failure text depends on whether the user is type 2.
                Toast.makeText(context, user.getUserType() == 2 ? R.string.cancel_friend_failed : R.string.tip_remove_friend_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reports with reportType 1; a failure only closes the progress dialog and shows no toast.
     */
    private void reportUser(String userId, Report report) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);
        params.put("reportType", String.valueOf(1));
        params.put("reason", String.valueOf(report.getReportId()));

        ProgressDialogHelper.show(this);
        HttpUtils.request().url(coreManager.getConfig().reportUrl).params(params).build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                ProgressDialogHelper.dismiss();
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    ToastUtil.showToast(MoreInfoActivity.this, R.string.report_success);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogHelper.dismiss();
            }
        });
    }

    /**
     * Runs when a sent friend message is acknowledged and acts only if packetId equals one of the
     * stored ids; the progress dialog is dismissed in every case.
     */
    public void handleFriendMessageAck(NewFriendMessage msg, String packetId) {
        if (addBlackPacketId != null && addBlackPacketId.equals(packetId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.add_blacklist_succ), Toast.LENGTH_SHORT).show();
            showDeleteButton(false);
            // Status -1 is saved to the friend table before the blacklist helper is updated.
            friend.setStatus(-1);
            FriendDao.getInstance().updateFriendStatus(msg.getOwnerId(), msg.getUserId(), friend.getStatus());
            FriendHelper.addBlacklist(msg.getOwnerId(), msg.getUserId());
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setContent(getString(R.string.added_black_list) + " " + user.getNickName());
            chatMessage.setTimeSend(ServerTimeUtil.now());
            FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", chatMessage);
            NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
            // State 18 is recorded for this user, then the screen returns to MainActivity.
            NewFriendDao.getInstance().changeNewFriendState(user.getUserId(), 18);
            XmppManager.getInstance().notifyNewFriend(myUserId, msg, true);
            FriendBroadcast.broadcastRefresh(context);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (removeBlackPacketId != null && removeBlackPacketId.equals(packetId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.remove_blacklist_succ), Toast.LENGTH_SHORT).show();
            showDeleteButton(true);

            // Example: if the other side has blacklisted this user (isBeenBlack 1), the restored
            // status is 19, not 2, and the new-friend state and the blacklist helper below are
            // left unchanged.
            if (friend != null) {
                if (user.getFriends() != null && user.getFriends().getIsBeenBlack() == 1) {
                    // 此用户已被好友拉黑，所以恢复状态时应该是这个状态
                    friend.setStatus(19);
                } else {
                    friend.setStatus(2);
                }
            }

            // With no friend object, these two updates still run.
            if (friend == null || friend.getStatus() != 19) {
                NewFriendDao.getInstance().updateNewFriendState(msg, 2);
                FriendHelper.removeBlacklist(msg.getOwnerId(), msg.getUserId());
            }
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setContent(coreManager.getSelf().getNickName() + getString(R.string.remove_black_list));
            chatMessage.setTimeSend(ServerTimeUtil.now());
            FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", chatMessage);
            NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
            NewFriendDao.getInstance().changeNewFriendState(msg.getUserId(), 24);
            XmppManager.getInstance().notifyNewFriend(myUserId, msg, true);
            FriendBroadcast.broadcastRefresh(context);
        } else if (deletePacketId != null && deletePacketId.equals(packetId)) {
            Toast.makeText(getApplicationContext(), getString(user.getUserType() == 2 ? R.string.cancel_success : R.string.delete_ok), Toast.LENGTH_SHORT).show();
            FriendHelper.removeFriend(myUserId, msg.getUserId());
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setContent(user.getUserType() == 2 ? getString(R.string.delete_firend_public) + user.getNickName() : getString(R.string.delete_firend) + user.getNickName());
            chatMessage.setTimeSend(ServerTimeUtil.now());
            FriendDao.getInstance().updateLastChatMessage(myUserId, "10001", chatMessage);
            msg.setContent(chatMessage.getContent());
            NewFriendDao.getInstance().createOrUpdateNewFriend(msg);
            NewFriendDao.getInstance().changeNewFriendState(user.getUserId(), 16);
            XmppManager.getInstance().notifyNewFriend(myUserId, msg, true);
            FriendBroadcast.broadcastRefresh(context);

            // A 505 sync event with the friend id is posted before returning to MainActivity.
            EventBus.getDefault().post(new EventSyncFriendOperating(friendUserId, 505));

            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        ProgressDialogHelper.dismiss();
    }

    /**
     * A stored id may be null; equals then returns false, so an unknown packet id only closes the
     * dialog.
     */
    public void onMessageFailed(String packetId) {
        ProgressDialogHelper.dismiss();
        if (packetId.equals(addBlackPacketId)) {
            Toast.makeText(this, R.string.tip_put_black_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(removeBlackPacketId)) {
            Toast.makeText(this, R.string.tip_remove_black_failed, Toast.LENGTH_SHORT).show();
        } else if (packetId.equals(deletePacketId)) {
            Toast.makeText(this, user.getUserType() == 2 ? R.string.delete_public_number_error : R.string.tip_remove_friend_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used raw in checkPendingTransactions, so lambdas receive an Object, which callers convert
     * with String.valueOf.
     */
    public interface ApplyCallback<T> {
        void apply(T result);
    }

    @Override
    public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int type) {
        switch (type) {
            case 1:
                handleFriendMessageAck(message, message.getPacketId());
                break;
            case 2:
                onMessageFailed(message.getPacketId());
                break;
        }
    }

    @Override
    public boolean onNewFriend(NewFriendMessage message) {
        return false;
    }
}
