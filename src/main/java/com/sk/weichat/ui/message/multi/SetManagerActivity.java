/*
 * Lets the user grant or revoke one group role on the members of a room: administrator, invisible
 * member or guardian, chosen by the "role" extra. On create, friend remark names are read, the
 * room's members are loaded from the local database, sorted by role and deduplicated by user id
 * into SetManager rows, and then those rows are bound to the list. Typing in the search box
 * matches local rows by nickname and merges the results of a server search before anything is
 * shown. Row button taps send a set or cancel request; on success the row's role is changed in
 * memory, the list is redrawn and a RoomRefreshEvent is posted on the default EventBus.
 * loadManagers must run before initViews, because initViews hands the managers list to the
 * adapter.
 */
package com.sk.weichat.ui.message.multi;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.sk.weichat.R;
import com.sk.weichat.AppLogger;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.SetManager;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.ViewFinder;
import com.sk.weichat.view.MemberAuthDialog;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 群管理员、在隐成员及护群者设置
 */
public class SetManagerActivity extends BaseActivity {

    private EditText searchEditText;
    private ListView managerListView;
    private ManagerAdapter adapter;
    /**
     * Friend user id to non-empty remark name, filled once in loadManagers and read by both name
     * resolvers as the second choice after a group card or server remark.
     */
    private Map<String, String> remarkNames = new HashMap<>();
    private String roomId;
    /**
     * Full member list for the room; the adapter shows this same list object whenever the search
     * box is empty, so role changes made on its rows show up after notifyDataSetChanged.
     */
    private List<SetManager> managers;
    private String userId;
    /**
     * The role this screen manages, 2, 4 or 5; every row is compared against it to choose between
     * granting and revoking.
     */
    private int role;
    //群成员去重
    private Map<String, String> addedUserIds = new HashMap<>();

    /**
     * The role extra decides which role the screen grants; only 2, 4 and 5 get a title, and any
     * other value is logged in initTitleBar.
     */
    public static void launch(Context ctx, String roomId, String userId, int role) {
        ctx.startActivity(new Intent(ctx, SetManagerActivity.class)
                .putExtra("roomId", roomId)
                .putExtra("role", role) // 2:管理员 3:群成员 4:隐身人 5:护群者
                .putExtra("userId", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_manager);
        if (getIntent() != null) {
            roomId = getIntent().getStringExtra("roomId");
            // 用于区分角色：群管理员&在隐&护群者
            role = getIntent().getIntExtra("role", 2);
            userId = getIntent().getStringExtra("userId");
        }
        initTitleBar();
        loadManagers();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int resStringTitleId;
        // Roles other than 2, 4 and 5 log and return early, which leaves the layout's own title
        // text in place.
        switch (role) {
            case 2:
                resStringTitleId = R.string.design_admin;
                break;
            case 4:
                resStringTitleId = R.string.set_invisible;
                break;
            case 5:
                resStringTitleId = R.string.set_guardian;
                break;
            default:
                //未知错误
                AppLogger.logUnexpected();
                return;
        }
        ((TextView) findViewById(R.id.tv_title_center)).setText(resStringTitleId);
    }

    private void loadManagers() {
        // Only friends with a non-empty remark are stored, so a member without one falls through
        // to the user name in resolveDisplayName.
        List<Friend> friends = FriendDao.getInstance().getAllFriends(coreManager.getSelf().getUserId());
        for (int i = 0; i < friends.size(); i++) {
            if (!TextUtils.isEmpty(friends.get(i).getRemarkName())) {
                remarkNames.put(friends.get(i).getUserId(), friends.get(i).getRemarkName());
            }
        }
        List<RoomMember> roomMembers = RoomMemberDao.getInstance().getRoomMembers(roomId);
        // Ascending role order puts the owner (1) first, then administrators (2), members (3),
        // invisible (4) and guardians (5); Collections.sort is stable, so members with equal roles
        // keep their database order.
        Collections.sort(roomMembers, SetManagerActivity::compareByRole);
        managers = new ArrayList<>(roomMembers.size());

        for (RoomMember member : roomMembers) {
            // After sorting, the first copy of a user id is kept, so if the database holds one
            // user twice, the entry with the lower role number wins.
            if (!addedUserIds.containsKey(member.getUserId())) {
                addedUserIds.put(member.getUserId(), member.getUserId());
                SetManager setManager = new SetManager();
                setManager.setRole(member.getRole());
                setManager.setCreateTime(member.getCreateTime());
                setManager.setUserId(member.getUserId());
                setManager.setNickName(resolveDisplayName(member));
                setManager.setDestroyMsg(member.getDestroyMsg());
                setManager.setMutAdd(member.getMutAdd());
                // Each row carries the screen's role; the adapter's isCurrentRole check uses the
                // row to switch the button label to Cancel.
                setManager.setNeedSetRole(role);
                managers.add(setManager);
            }
        }
    }

    /**
     * Subtraction is enough because roles are small integers; for example, owner 1 against member
     * 3 gives -2, so the owner sorts first.
     */
    private static int compareByRole(RoomMember first, RoomMember second) {
        return first.getRole() - second.getRole();
    }

    /**
     * Group card name wins when it is set and differs from the user name. Else the friend
     * remark is used, and the user name only if there is no remark. For example, user name "Li"
     * with card "Boss" shows "Boss".
     */
    private String resolveDisplayName(RoomMember member) {
        // A card name equal to the user name counts as unset, so for user "Li" with card "Li" the
        // friend remark is shown if there is one.
        if (!TextUtils.isEmpty(member.getCardName()) && !TextUtils.equals(member.getUserName(), member.getCardName())) {
            return member.getCardName();
        } else if (remarkNames.containsKey(member.getUserId())) {
            return remarkNames.get(member.getUserId());
        } else {
            return member.getUserName();
        }
    }

    /**
     * Applies the same precedence to server search results, where the member's own remarkName
     * plays the part of the group card and the friend remark map is the fallback.
     */
    private String resolveMucMemberName(MucRoomMember member) {
        if (!TextUtils.isEmpty(member.getRemarkName())
                && !TextUtils.equals(member.getNickName(), member.getRemarkName())) {
            return member.getRemarkName();
        } else if (remarkNames.containsKey(member.getUserId())) {
            return remarkNames.get(member.getUserId());
        } else {
            return member.getNickName();
        }
    }

    private void initViews() {
        managerListView = (ListView) findViewById(R.id.set_manager_lv);
        // Both handlers read the row from the adapter, so the position is resolved against
        // whatever list is showing, full or filtered.
        final ManagerClickListener listener = new ManagerClickListener() {
            @Override
            public void onItemClick(int position) {
                SetManager setManager = (SetManager) adapter.getItem(position);
                // Row taps open the rights dialog only on the administrator screen and only for
                // rows that are already administrators; isUpdate 0 makes the dialog save through
                // updateManagerAuth.
                if (role == 2 && role == setManager.getRole()) {
                    showAuthDialog(roomId, setManager, 0);
                }
            }

            @Override
            public void onButtonClick(int position) {
                SetManager setManager = (SetManager) adapter.getItem(position);
                // Changing one's own role is refused locally, before any request is sent.
                if (setManager.getUserId().equals(coreManager.getSelf().getUserId())) {
                    ToastUtil.showToast(SetManagerActivity.this, R.string.tip_cannot_set_self_role);
                    return;
                }
                // A row that already holds the screen's role is revoked; any other row is granted
                // it, so on the guardian screen an invisible member is moved straight to guardian.
                if (setManager.getRole() == role) {
                    if (role == 2) {
                        cancelAdmin(roomId, setManager);
                    } else {
                        // 这里恢复成群成员
                        cancelSpecialRole(roomId, setManager, role);
                    }
                } else {
                    if (role == 2) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("access_token", coreManager.getSelfStatus().accessToken);
                        params.put("roomId", roomId);
                        params.put("touserId", setManager.getUserId());
                        // A new administrator is granted both rights ("1") by default, without
                        // opening the dialog.
                        params.put("mutAdd", "1");
                        params.put("destroyMsg", "1");

                        // The row's rights are set before the request is sent, so the list shows
                        // the new rights while the request is running.
                        setManager.setMutAdd(1);
                        setManager.setDestroyMsg(1);
                        adapter.notifyDataSetChanged();
                        // Type 2 on roomSetAdminUrl grants administrator; cancelAdmin sends type 3
                        // to the same URL.
                        params.put("type", String.valueOf(2));
                        setAdmin(params, setManager);
                    } else {
                        setSpecialRole(roomId, setManager, role);
                    }
                }
            }
        };
        adapter = new ManagerAdapter(this, listener);
        // setItems keeps the list reference, so the adapter and the managers field share one list
        // until a search swaps in another.
        adapter.setItems(managers);
        managerListView.setAdapter(adapter);
        searchEditText = (EditText) findViewById(R.id.search_et);
        searchEditText.setHint(getString(R.string.search));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list at once; a non-empty key changes the list
                // only when the server search replies or fails.
                String key = searchEditText.getText().toString();
                if (TextUtils.isEmpty(key)) { // 输入为空时显示全部成员
                    adapter.setItems(managers);
                } else {
                    List<SetManager> currentGroupManagers = new ArrayList<>();
                    for (int i = 0; i < managers.size(); i++) {
                        // Plain String.contains, so matching is a case-sensitive substring test on
                        // the resolved display name.
                        if (managers.get(i).getNickName().contains(key)) {
                            currentGroupManagers.add(managers.get(i));
                        }
                    }
                    // The local matches are passed along rather than shown, and they become the
                    // fallback if the server reply is empty, unsuccessful or fails.
                    searchMembers(roomId, key, currentGroupManagers);
                }
            }
        });
    }

    // 按关键字从服务器搜索群成员，用搜索结果替换本地匹配到的同一成员
    private void searchMembers(String roomId, String key, List<SetManager> currentGroupManagers) {
        // Each keystroke starts its own request; a reply for a keyword no longer in the box is
        // dropped. A keyword search like this one sends no access_token, unlike the role
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("keyword", key);
        // Filled only inside the success callback, after the server list has been merged with the
        // local matches.
        List<SetManager> resultList = new ArrayList<>();
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomMemberSearchUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.ListCallback<MucRoomMember>(MucRoomMember.class) {
                    @Override
                    public void onResponse(ArrayResult<MucRoomMember> result) {
                        if (!TextUtils.equals(key, searchEditText.getText())) {
                            return;
                        }
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            List<MucRoomMember> bodyList = result.getData();
                            // Each server member replaces the first local row with the same user
                            // id and is appended as a fresh row carrying the server's role and
                            // rights; for example, local [A, B] with server [B, C] grows to A, B,
                            // B', C with B collected for removal.
                            if (bodyList.size() > 0) {
                                List<SetManager> subtractList = new ArrayList<>();
                                for (int i = 0; i < bodyList.size(); i++) {
                                    for (int j = 0; j < currentGroupManagers.size(); j++) {
                                        if (TextUtils.equals(bodyList.get(i).getUserId(), currentGroupManagers.get(j).getUserId())) {
                                            subtractList.add(currentGroupManagers.get(j));
                                            break;
                                        }
                                    }
                                    MucRoomMember member = bodyList.get(i);
                                    SetManager setManager = new SetManager();
                                    setManager.setRole(member.getRole());
                                    setManager.setCreateTime(member.getCreateTime());
                                    setManager.setUserId(member.getUserId());
                                    setManager.setNickName(resolveMucMemberName(member));
                                    setManager.setDestroyMsg(member.getDestroyMsg());
                                    setManager.setMutAdd(member.getMutAdd());
                                    setManager.setNeedSetRole(role);
                                    currentGroupManagers.add(setManager);
                                    // The removal and the copy run once, on the last server item,
                                    // so resultList receives the merged list only after every
                                    // server member has been appended.
                                    if (i == bodyList.size() - 1) {
                                        currentGroupManagers.removeAll(subtractList);
                                        resultList.addAll(currentGroupManagers);
                                    }
                                }
                            } else {
                                // An empty server list leaves just the local matches.
                                resultList.addAll(currentGroupManagers);
                            }
                            adapter.setItems(resultList);
                        } else {
                            // A non-success code or missing data falls back to the local matches,
                            // like a network error does.
                            adapter.setItems(currentGroupManagers);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (!TextUtils.equals(key, searchEditText.getText())) {
                            return;
                        }
                        adapter.setItems(currentGroupManagers);
                    }
                });
    }

    /**
     * isUpdate 0 saves the chosen rights through updateManagerAuth, and any other value grants
     * administrator with those rights; the only call in the class passes 0.
     */
    private void showAuthDialog(String roomId, SetManager setManager, int isUpdate) {
        // The dialog opens with the row's current mutAdd and destroyMsg values preselected.
        new MemberAuthDialog(mContext, setManager.getMutAdd(), setManager.getDestroyMsg(), new MemberAuthDialog.AuthListener() {
            @Override
            public void onAuthSelected(int allowMutAdd, int allowDestroy) {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", coreManager.getSelfStatus().accessToken);
                params.put("roomId", roomId);
                params.put("touserId", setManager.getUserId());
                params.put("mutAdd", String.valueOf(allowMutAdd));
                params.put("destroyMsg", String.valueOf(allowDestroy));
                // The row is updated before the server answers, so the list shows the chosen
                // rights while the request is running.
                setManager.setMutAdd(allowMutAdd);
                setManager.setDestroyMsg(allowDestroy);
                adapter.notifyDataSetChanged();
                if (isUpdate == 0) {
                    //更新
                    updateManagerAuth(params, setManager);
                } else {
                    params.put("type", String.valueOf(2));
                    setAdmin(params, setManager);
                }
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Shared by the direct grant in onButtonClick and by the dialog; params must already hold type
     * 2 and both rights.
     */
    private void setAdmin(final HashMap<String, String> params, final SetManager setManager) {
        ProgressDialogHelper.show(mContext);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomSetAdminUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            Toast.makeText(SetManagerActivity.this, getString(R.string.room_member_vc_set_administrator_success), Toast.LENGTH_SHORT).show();
                            // Posted only on success, after the toast and before the row is
                            // changed to administrator.
                            EventBus.getDefault().post(new RoomRefreshEvent(10000, 0));
                            setManager.setRole(2);
                            adapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(SetManagerActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(SetManagerActivity.this, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(SetManagerActivity.this);
                    }
                });
    }

    /**
     * 编辑权限
     */
    private void updateManagerAuth(HashMap<String, String> params, SetManager setManager) {
        // Sends the edited rights to roomUpdateAdminAuthUrl with no type parameter; on success the
        // row stays at role 2 because only administrators reach this path.
        ProgressDialogHelper.show(mContext);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomUpdateAdminAuthUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            Toast.makeText(SetManagerActivity.this, getString(R.string.update_sccuess), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new RoomRefreshEvent(10000, 0));
                            setManager.setRole(2);
                            adapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(SetManagerActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(SetManagerActivity.this, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(SetManagerActivity.this);
                    }
                });
    }

    // 仅支持在隐(4)和护群者(5)
    private void setSpecialRole(String roomId, final SetManager setManager, final int role) {
        // The request type equals the role for 4 and 5; any other role is logged and nothing is
        // sent.
        Integer type;
        switch (role) {
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            default:
                AppLogger.logUnexpected();
                return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("touserId", setManager.getUserId());
        params.put("type", type.toString());

        ProgressDialogHelper.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomSetRoleUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            // The role is checked again in the callback; only 4 and 5 update the
                            // row, and they set it to that role.
                            switch (role) {
                                case 4:
                                case 5:
                                    EventBus.getDefault().post(new RoomRefreshEvent(10000, 0));
                                    setManager.setRole(role);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    AppLogger.logUnexpected();
                                    break;
                            }
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(SetManagerActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(SetManagerActivity.this, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(SetManagerActivity.this);
                    }
                });
    }

    /**
     * Revokes administrator by sending type 3 to roomSetAdminUrl; on success the row drops to
     * member (3).
     */
    private void cancelAdmin(String roomId, final SetManager manager) {
        ProgressDialogHelper.show(SetManagerActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("touserId", manager.getUserId());
        params.put("type", String.valueOf(3));
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomSetAdminUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            Toast.makeText(SetManagerActivity.this, getString(R.string.room_member_vc_cancel_administrator_success), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new RoomRefreshEvent(10000, 0));
                            manager.setRole(3);
                            adapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(SetManagerActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(SetManagerActivity.this, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        // Network failures here show the check_network text directly, instead of
                        // ToastUtil.showNetworkError.
                        Toast.makeText(SetManagerActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 撤销特殊角色（在隐/护群者），恢复为群成员
     */
    private void cancelSpecialRole(String roomId, final SetManager manager, final int role) {
        // Invisible (4) is revoked with type -1 and guardian (5) with type 0, both on
        // roomSetRoleUrl; on success the row becomes member (3).
        Integer type;
        switch (role) {
            case 4:
                type = -1;
                break;
            case 5:
                type = 0;
                break;
            default:
                AppLogger.logUnexpected();
                return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomId", roomId);
        params.put("touserId", manager.getUserId());
        params.put("type", type.toString());

        ProgressDialogHelper.show(this);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request()
                .url(coreManager.getConfig().roomSetRoleUrl)
                .params(params)
                .build()
                .execute(new com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogHelper.dismiss();
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            switch (role) {
                                case 4:
                                case 5:
                                    EventBus.getDefault().post(new RoomRefreshEvent(10000, 0));
                                    manager.setRole(3);
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    AppLogger.logUnexpected();
                                    break;
                            }
                        } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                            ToastUtil.showToast(SetManagerActivity.this, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(SetManagerActivity.this, R.string.tip_server_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(SetManagerActivity.this);
                    }
                });
    }

    /**
     * Indexes are adapter positions, so they refer to whichever list the adapter is showing at the
     * time of the tap.
     */
    public interface ManagerClickListener {
        void onItemClick(int index);

        void onButtonClick(int index);
    }

    /**
     * Binds SetManager rows to list items and forwards row and button taps to the activity's
     * listener by position.
     */
    private class ManagerAdapter extends BaseAdapter {

        private List<SetManager> items;
        private Context context;
        private ManagerClickListener listener;

        public ManagerAdapter(Context ctx, ManagerClickListener listener) {
            items = new ArrayList<>();
            context = ctx;
            this.listener = listener;
        }

        public void setItems(List<SetManager> list) {
            // The list is kept, not copied, so later changes to its rows show up after
            // notifyDataSetChanged.
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled views are reset on every bind: the rights panel is hidden, the badge is
            // shown with the member background and the button is shown as "setting"; the switch
            // below then adjusts them by role.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout
                        .a_item_set_manager, viewGroup, false);
            }
            final ImageView avatarImageView = ViewFinder.find(view, R.id.set_manager_iv);
            TextView rolesView = ViewFinder.find(view, R.id.roles);
            TextView nameTextView = ViewFinder.find(view, R.id.set_manager_tv);
            // Hidden first because a recycled row may come from an administrator, whose rights
            // panel showAuthInfo had made visible.
            ViewFinder.find(view, R.id.manager_auth_ll).setVisibility(View.GONE);
            //显示头像
            AvatarHelper.getInstance().displayAvatar(items.get(i).getNickName(), items.get(i).getUserId(), avatarImageView, true);
            //默认群成员
            rolesView.setBackgroundResource(R.drawable.bg_role3);
            rolesView.setVisibility(View.VISIBLE);
            // Listeners are set again on each bind so that they capture the current position, not
            // the one the recycled view was first bound to.
            ViewFinder.find(view, R.id.set_manager_item_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(i);
                }
            });

            Button setBtn = ViewFinder.find(view, R.id.cancel_or_set_btn);
            setBtn.setText(getString(R.string.setting));
            setBtn.setVisibility(View.VISIBLE);
            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onButtonClick(i);
                }
            });
            // Rows that already hold the screen's role offer Cancel instead of setting.
            if (items.get(i).isCurrentRole()) {
                setBtn.setText(getString(R.string.cancel));
            }

            // 角色：1群主 2管理员 3群成员 4在隐 5护群者
            switch (items.get(i).getRole()) {
                case 1:
                    // The owner's row has no button, so the owner's role cannot be changed from
                    // this list.
                    setBtn.setVisibility(View.GONE);
                    rolesView.setText(getString(R.string.group_owner));
                    ViewCompat.setBackgroundTintList(rolesView, ColorStateList.valueOf(getResources().getColor(R.color.color_role1)));
                    break;
                case 2:
                    // Only administrator rows show the rights panel, filled from the row's mutAdd
                    // and destroyMsg.
                    showAuthInfo(view, items.get(i));
                    rolesView.setText(getString(R.string.group_manager));
                    ViewCompat.setBackgroundTintList(rolesView, ColorStateList.valueOf(getResources().getColor(R.color.color_role3)));
                    break;
                case 3:
                    rolesView.setText(getString(R.string.group_role_normal));
                    // Ordinary members get no badge.
                    rolesView.setVisibility(View.GONE);
                    break;
                case 4:
                    rolesView.setText(R.string.role_invisible);
                    ViewCompat.setBackgroundTintList(rolesView, ColorStateList.valueOf(getResources().getColor(R.color.new_color_role4)));
                    break;
                case 5:
                    rolesView.setText(R.string.role_guardian);
                    ViewCompat.setBackgroundTintList(rolesView, ColorStateList.valueOf(getResources().getColor(R.color.color_role5)));
                    break;
                default:
                    // Unknown roles are logged and shown without a badge.
                    AppLogger.logUnexpected();
                    rolesView.setVisibility(View.GONE);
                    break;
            }
            nameTextView.setText(items.get(i).getNickName());
            return view;
        }

        private void showAuthInfo(View view, SetManager setManager) {
            TextView addMemberTv = ViewFinder.find(view, R.id.allow_mutAdd_tv);
            TextView sendDestroyTv = ViewFinder.find(view, R.id.allow_destroy_tv);
            ViewFinder.find(view, R.id.manager_auth_ll).setVisibility(View.VISIBLE);
            // Only the value 1 counts as allowed; 0 or any other value shows the not-allowed text.
            if (setManager.getMutAdd() == 1) {
                addMemberTv.setText(getString(R.string.allow_mutAdd));
            } else {
                addMemberTv.setText(getString(R.string.no_allow_mutAdd));
            }
            if (setManager.getDestroyMsg() == 1) {
                sendDestroyTv.setText(getString(R.string.allow_destroy_message));
            } else {
                sendDestroyTv.setText(getString(R.string.no_allow_destroy_message));
            }
        }
    }
}
