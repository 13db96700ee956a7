/*
 * Base for chat-message row holders. Subclasses supply the layout and content binding, while this
 * class handles the shared header views (avatar, nickname, role badge, send state, group read
 * count, selection checkbox), sends clicks and long clicks to a ChatHolderListener, and marks
 * incoming messages as read. The caller calls resolveLayout first so isSend is known, then
 * initView on the inflated view, then bindMessage for each message. The public fields context,
 * isGroup, groupRole, isRoomMember, friendId, ownerId and myName are filled in by the caller and
 * read during initView and binding, so they must be set before those calls.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.ThemeHelper;
import com.sk.weichat.view.HeadView;

import java.util.List;

public abstract class BaseChatHolder implements View.OnClickListener, View.OnLongClickListener {
    public Context context;
    public ChatMessage message;
    public View contentView;
    public TextView timeText;
    public HeadView headView;
    public ProgressBar progressBar;
    public ImageView unreadImgView;
    public TextView readText;
    public ImageView failedImg;
    public CheckBox checkBox;
    public TextView nickNameText;
    public TextView roleText;
    public ImageView fireImg;
    public boolean isSelectMode;
    public ChatHolderListener listener;
    public List<ChatMessage> chatMessages;
    public ChatHolderFactory.ChatHolderType holderType;
    public String friendId;
    public String ownerId;
    public String myName;
    /**
     * Last touch position on contentView, in coordinates relative to that view, written by
     * recordTouch before any long click fires.
     */
    public int touchX;
    public int touchY;
    /**
     * Only the values 1 and 2 make the group read-count label visible; the value is also passed to
     * RoomMember.shouldSendRead to decide whether a receipt is broadcast.
     */
    public Integer groupRole;
    public boolean isGroup;
    public boolean isSend;
    /**
     * When true, the avatar is keyed by getFromId instead of getFromUserId, and sendReadReceipt no
     * longer skips messages flagged as sent by this account.
     */
    public boolean useFromId;
    public int viewType;
    public boolean isRoomMember;

    /**
     * Stores isSend before choosing the layout, because the nickname, role badge, unread dot and
     * status logic all read this field later.
     */
    public int resolveLayout(boolean isSend) {
        this.isSend = isSend;
        return getLayoutId(isSend);
    }

    protected abstract int getLayoutId(boolean isSend);

    /**
     * When showAvatar is false, findViews is skipped and every header field stays null;
     * bindMessage then skips its header block too. onInitViews runs after the header lookup, so
     * subclasses can use those views.
     */
    public void initView(View view) {
        if (showAvatar()) {
            findViews(view);
        }
        onInitViews(view);

        if (supportsUnread()) {
            unreadImgView = (ImageView) view.findViewById(R.id.unread_img_view);
        }
        if (supportsFire()) {
            fireImg = view.findViewById(R.id.iv_fire);
        }
    }


    protected abstract void onInitViews(View view);

    protected abstract void onBindMessage(ChatMessage message);

    protected abstract void onContentClick(View view);

    /**
     * roomRole drives the sender's role badge and headView's role. Nickname visibility follows the
     * isGroup field, not this parameter.
     */
    public void bindMessage(ChatMessage message, Integer roomRole, boolean isGroup) {
        this.message = message;
        if (showAvatar()) {
            updateStatus(message);
            headView.setGroupRole(roomRole);
            // The badge is hidden first so a recycled row never keeps the previous message's
            // badge. Only received messages get one: role 1 shows the owner badge, role 2 the
            // admin badge, and any other value or null shows none.
            if (null != roleText) {
                roleText.setVisibility(View.GONE);
            }
            if (!isSend && null != roleText && roomRole != null) {
                switch (roomRole) {
                    case 1:
                        roleText.setText(getString(R.string.group_owner));
                        roleText.setBackgroundResource(R.drawable.bg_role1);
                        roleText.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        roleText.setText(getString(R.string.group_admin));
                        roleText.setBackgroundResource(R.drawable.bg_role3);
                        roleText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            if (useFromId) {
                // Avatars keyed by fromId are drawn non-round.
                headView.setRound(false);
                AvatarHelper.getInstance().displayAvatar(message.getFromUserName(), message.getFromId(), headView.getHeadImage(), true);

            } else {
                AvatarHelper.getInstance().displayAvatar(message.getFromUserName(), message.getFromUserId(), headView.getHeadImage(), true);

            }

            showNickName(message, isGroup);

            // The checkbox mirrors the message's own isMoreSelected flag, so selection survives
            // row recycling.
            checkBox.setChecked(message.isMoreSelected);
        }

        // Subclass content binding runs after the header is ready and before listeners are
        // attached to contentView.
        onBindMessage(message);

        if (contentView != null) {
            if (supportsClick()) {
                contentView.setOnClickListener(this);
            }
            // recordTouch returns false, so the touch still reaches click and long-click handling.
            // Without touch support the long-click listener is cleared so a recycled view does not
            // keep it.
            if (supportsTouch()) {
                contentView.setOnTouchListener((v, event) -> recordTouch(v, event));
                contentView.setOnLongClickListener(this);
            } else {
                contentView.setOnLongClickListener(null);
            }

        }

        if (supportsFire()) {
            // The fire icon shows only for a message in state 1 that is also read-delete.
            fireImg.setVisibility(message.getMessageState() == 1 && message.getIsReadDel() ? View.VISIBLE : View.GONE);
        }

        // This runs on every bind of a received, non-read-delete message; sendReadReceipt returns
        // early once isSendRead is true.
        if (!message.getIsReadDel() && !isSend) {
            sendReadReceipt(message);
        }
    }


    private boolean recordTouch(View view, MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        return false;
    }

    private void showNickName(ChatMessage message, boolean isGroup) {
        if (this.isGroup) {
            nickNameText.setVisibility(isSend ? View.GONE : View.VISIBLE);
            String roomMemberName = message.getFromUserName();
            nickNameText.setText(roomMemberName);
        }
    }

    private void updateStatus(ChatMessage message) {
        // Received messages are forced to state 1 in memory. State 0 shows the progress bar, 2
        // shows the failed icon, and only 1 can show read status.
        if (!isSend && message.getMessageState() != 1) {
            message.setMessageState(1);
        }

        boolean showReadStatus = false;
        if (1 == message.getMessageState()) {
            showReadStatus = !isGroup && isSend || isGroup && isRoomMember;
            if (supportsUnread()) {
                // For example, a received group message with isSendRead false and isReadDel false
                // shows the unread dot.
                boolean hideUnreadDot = message.isSendRead() || isSend || message.getIsReadDel();
                unreadImgView.setVisibility(hideUnreadDot ? View.GONE : View.VISIBLE);
            }

        } else {
            if (supportsUnread()) {
                unreadImgView.setVisibility(View.GONE);
            }
        }

        setVisible(readText, showReadStatus);
        setVisible(failedImg, message.getMessageState() == 2);
        setVisible(progressBar, message.getMessageState() == 0);
        updateReadStatus(message, showReadStatus);
    }

    private void updateReadStatus(ChatMessage message, boolean showReadStatus) {
        // Clears any click listener a recycled row may have set on readText.
        readText.setOnClickListener(null);
        if (!isGroup || !showReadStatus) {
            readText.setVisibility(View.GONE);
            return;
        }
        int readPersons = message.getReadPersons();

        if (groupRole != null && (groupRole == 2 || groupRole == 1)) {
            readText.setVisibility(View.VISIBLE);
            if (readPersons == 0) {
                readText.setText(R.string.unread);
                readText.setTextColor(context.getResources().getColor(R.color.new_more_message_color));
            } else {
                // For example, with 3 readers the label is "3" followed by the people string and
                // the read string, joined with no separator.
                readText.setText(readPersons + getString(R.string.people) + getString(R.string.status_read));
                readText.setTextColor(context.getResources().getColor(R.color.cc_grey));
            }
        } else {
            readText.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable hooks: fire icon and unread dot are off by default, while avatar, touch and
     * click support are on.
     */
    public boolean supportsFire() {
        return false;
    }

    public boolean supportsUnread() {
        return false;
    }

    public boolean showAvatar() {
        return true;
    }


    private void findViews(View view) {
        timeText = (TextView) view.findViewById(R.id.time_tv);
        headView = (HeadView) view.findViewById(R.id.chat_head_iv);
        nickNameText = (TextView) view.findViewById(R.id.nick_name);
        roleText = (TextView) view.findViewById(R.id.room_role);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        failedImg = (ImageView) view.findViewById(R.id.iv_failed);
        readText = (TextView) view.findViewById(R.id.tv_read);
        checkBox = view.findViewById(R.id.chat_msc);
        ColorStateList stateList = ThemeHelper.getInstance(view.getContext()).getTintList();
        checkBox.setButtonTintList(stateList);
        headView.setOnClickListener(this);
        failedImg.setOnClickListener(this);
        checkBox.setOnClickListener(this);

        // isGroup is read here, at view-lookup time, so avatar long clicks are wired only if the
        // caller set isGroup before initView.
        if (isGroup) {
            headView.setOnLongClickListener(this);
        }
    }

    public void setTime(String text) {
        if (timeText == null) {
            return;
        }

        // A null or empty text hides the time label entirely.
        if (!TextUtils.isEmpty(text)) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(text);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    public boolean supportsTouch() {
        return true;
    }

    /**
     * 将 dp 值换算为像素
     */
    public int dpToPx(float dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates to 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        // 这里 0.5f 是四舍五入
        return (int) (dp * scale + 0.5f);
    }

    public void setSelectMode(boolean isSelectMode) {
        // In select mode, contentView clicks no longer call onContentClick, but the listener is
        // still notified.
        this.isSelectMode = isSelectMode;
        if (showAvatar()) {
            checkBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        }
    }

    public void setRoomMember(boolean roomMember) {
        isRoomMember = roomMember;
    }

    public void setVisible(View view, boolean visible) {
        // The view must not be null; no null check is done here.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideReadText() {
        readText.setVisibility(View.GONE);
    }

    public String getString(int id) {
        return context.getResources().getString(id);
    }

    public String getString(int id, String val) {
        return context.getResources().getString(id, val);
    }

    @Override
    public void onClick(View v) {
        // Outside select mode, a contentView click runs the subclass action. Every click, whether
        // on content, avatar, failed icon or checkbox, then reaches onItemClick.
        if (v == contentView && !isSelectMode) {
            onContentClick(v);
        } else if (message != null && message.getType() == 11 && !isSelectMode) {
            // Type 11 runs onContentClick for any other clicked view too, outside select mode.
            onContentClick(v);
        }

        notifyListener(v);
    }

    private void notifyListener(View v) {
        if (listener != null) {
            listener.onItemClick(v, this, message);
        }
    }

    /**
     * Lets subclasses report clicks on their own child views through onChildViewClick, kept apart
     * from the row's onItemClick.
     */
    protected void notifyItemClick(View v) {
        if (listener != null) {
            listener.onChildViewClick(v, this, message);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        if (listener != null) {
            listener.onItemLongClick(v, this, message);
        }
        // Returns true to consume the long click, so no ordinary click follows it.
        return true;
    }

    public boolean supportsClick() {
        return true;
    }

    public void setChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    public boolean hasExtraInfo() {
        return false;
    }

    public void sendReadReceipt(ChatMessage message) {
        // The unread dot is hidden before any early return, so the row looks read even when no
        // receipt is sent.
        if (unreadImgView != null) {
            unreadImgView.setVisibility(View.GONE);
        }
        if (message.isMySend() && !useFromId) {
            return;
        }
        if (message.isSendRead()) {
            return;
        }
        // 无需发送已读或自己不在群中时 不发送已读,保存到本地即可
        if (!RoomMember.shouldSendRead(groupRole)) {
            // When no receipt is needed, the read flag is saved in memory and through the DAO
            // without any broadcast.
            message.setSendRead(true);
            ChatMessageDao.getInstance().updateMessageRead(ownerId, friendId, message.getPacketId(), true);
            return;
        } else {
            // A group chat the viewer is not a member of is handled the same way: saved locally,
            // with no broadcast.
            if (isGroup && !isRoomMember) {
                message.setSendRead(true);
                ChatMessageDao.getInstance().updateMessageRead(ownerId, friendId, message.getPacketId(), true);
                return;
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.example.imRead");
        Bundle bundle = new Bundle();
        bundle.putString("packetId", message.getPacketId());
        bundle.putBoolean("isGroup", isGroup);
        // When sender and receiver ids match, toId is the part of fromId after the first "/". With
        // no "/", indexOf returns -1, so the substring starts at 0 and takes the whole id.
        // friendId then becomes ownerId.
        if (message.getFromUserId().equals(message.getToUserId())) {
            bundle.putString("toId", message.getFromId().substring(message.getFromId().indexOf("/") + 1));
            bundle.putString("friendId", ownerId);
        } else {
            bundle.putString("friendId", friendId);
        }
        bundle.putString("fromUserName", myName);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
        // After the broadcast, isSendRead is set only in memory; this method does not call the DAO
        // on this path.
        message.setSendRead(true);
    }

    public void setListener(ChatHolderListener listener) {
        this.listener = listener;
    }
}
