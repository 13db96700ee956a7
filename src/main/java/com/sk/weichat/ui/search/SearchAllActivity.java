/*
 * Searches friends, rooms and messages together as the user types, and keeps a keyword history per
 * key in shared preferences. onCreate reads the history key, then initData builds three result
 * adapters that share two callbacks and loads the history, and initViews puts each adapter into
 * its own inflated block and attaches the text watcher. Each text change resets the shared result
 * count and makes every adapter search. The adapters report their counts through updateResultCount
 * and ask for the current keyword to be saved through addCurrentKeyword.
 */
package com.sk.weichat.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppLogger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ThemeHelper;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchAllActivity extends BaseActivity {
    /**
     * Names the preference entry for the history; when it is empty, loading returns an empty list
     * and saving does nothing, so the history then lives only in memory.
     */
    private String historyKey;
    private EditText searchEdit;
    private List<String> historyList;
    /**
     * The order here is the order the blocks appear on screen: friends, then rooms, then messages.
     */
    private List<SearchResultAdapter<?, ?>> searchBlocks = new ArrayList<>();
    private SearchHistoryAdapter historyAdapter;
    private LinearLayout noSearchDataLayout;
    private TextView noDataText;
    /**
     * Sum of the counts the adapters have reported since the last text change; a sum of zero shows
     * the no-data layout.
     */
    private int resultCount = 0;

    public static void start(Context ctx, String historyKey) {
        Intent intent = new Intent(ctx, SearchAllActivity.class);
        intent.putExtra("historyKey", historyKey);
        ctx.startActivity(intent);
    }

    /**
     * Falls back to a new empty list when the key is empty, when the parse yields null, or when
     * parsing throws, which is logged rather than rethrown.
     */
    public static List<String> loadHistory(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        SharedPreferences prefs = getHistoryPrefs(context);
        List<String> list = null;
        try {
            list = JSON.parseArray(prefs.getString(key, null), String.class);
        } catch (Exception e) {
            AppLogger.log(e);
        }
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    public static void saveHistory(Context context, String key, List<String> list) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Wrapping the list in a LinkedHashSet drops repeated keywords and keeps the first
        // occurrence of each, so [b, a, b] is stored as [b, a]; the caller's list itself is left
        // unchanged.
        getHistoryPrefs(context).edit().putString(key, JSON.toJSONString(new LinkedHashSet<>(list))).apply();
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        // One private preference file holds the histories for every key.
        return context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initTitleBar();

        historyKey = getIntent().getStringExtra("historyKey");
        noSearchDataLayout = (LinearLayout) findViewById(R.id.no_search_data);
        noDataText = findViewById(R.id.tv_no_data);
        initData();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.tv_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Before anything is typed, the no-data area shows the search hint together with the
        // history.
        noSearchDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getString(R.string.search_content_text));

        // All three adapters get these same two callbacks, so any block can save the keyword and
        // all their counts add into one total.
        SearchResultAdapter.AddHistoryListener addHistory = () -> addCurrentKeyword();
        SearchResultAdapter.ResultCountListener resultCountChange = (count) -> updateResultCount(count);

        searchBlocks.add(new FriendSearchResultAdapter(this, coreManager.getSelf().getUserId(), addHistory, resultCountChange));
        searchBlocks.add(new RoomSearchResultAdapter(this, coreManager.getSelf().getUserId(), addHistory, resultCountChange));
        searchBlocks.add(new MessageSearchResultAdapter(this, coreManager.getSelf().getUserId(), addHistory, resultCountChange));

        // The history must be loaded here because initViews builds the history adapter from this
        // list.
        historyList = loadHistory(this, historyKey);
    }

    /**
     * 添加搜索历史
     */
    private void addCurrentKeyword() {
        // Removing and then inserting at index 0 moves an existing keyword to the front instead of
        // duplicating it; with [a, b, c] and "b" typed, the list becomes [b, a, c].
        historyList.remove(searchEdit.getText().toString());
        historyList.add(0, searchEdit.getText().toString());
        saveHistory(this, historyKey, historyList);
        historyAdapter.setData(SearchHistoryAdapter.toItems(historyList));
    }

    /**
     * 更新搜索结果数量
     */
    private void updateResultCount(int count) {
        // Counts are added, not assigned: after a text change resets the total, reports of 0, 2
        // and 0 give 2 and hide the no-data layout, and the "no data" message shows only while the
        // sum is 0.
        resultCount += count;
        if (resultCount == 0) {
            noDataText.setText(getString(R.string.no_search_data));
            noSearchDataLayout.setVisibility(View.VISIBLE);
        } else {
            noSearchDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloaded on restart, so entries saved under the same key while this screen was stopped
        // appear in the list.
        historyList = loadHistory(this, historyKey);
        historyAdapter.setData(SearchHistoryAdapter.toItems(historyList));
    }

    private void initViews() {
        searchEdit = findViewById(R.id.search_edit);
        // 显示键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEdit.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);

        new DividerItemDecoration(this, DividerItemDecoration.VERTICAL).setDrawable(getResources().getDrawable(R.drawable.common_divider));
        historyAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.toItems(historyList), new SearchHistoryAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(SearchHistoryAdapter.Item item) {
                // Setting the text fires the text watcher, which reruns every search with this
                // keyword.
                searchEdit.setText(item.keyword);
            }

            @Override
            public void onItemDelete(SearchHistoryAdapter.Item item) {
                // A deletion is persisted at once and the displayed items are rebuilt from the
                // updated list.
                historyList.remove(item.keyword);
                saveHistory(mContext, historyKey, historyList);
                historyAdapter.setData(SearchHistoryAdapter.toItems(historyList));
            }
        });
        // The history shows in the no-result area, under its hint.
        RecyclerView historyView = findViewById(R.id.rvSearchHistory);
        historyView.setLayoutManager(new LinearLayoutManager(this));
        historyView.setAdapter(historyAdapter);

        ViewGroup llSearchResult = findViewById(R.id.llSearchResult);

        for (SearchResultAdapter<?, ?> block : searchBlocks) {
            // Inflated without attaching so that the block can be set up first and then added to
            // the container at the end of the loop.
            View rootView = LayoutInflater.from(this).inflate(R.layout.block_search_result, llSearchResult, false);
            View rlMore = rootView.findViewById(R.id.rlMore);
            block.bindViews(rootView, rlMore);
            // The "more" row opens a single-type search for this adapter, using the current text.
            rlMore.setOnClickListener(view -> openMore(block, view));
            TextView tvMore = rlMore.findViewById(R.id.tvMore);
            // The label fills the placeholder string with the adapter's search-type string
            // resource.
            tvMore.setText(getString(R.string.search_result_more_place_holder, getString(block.getSearchType())));
            tvMore.setTextColor(ThemeHelper.getInstance(this).getPrimaryColor());

            TextView ivResultType = rootView.findViewById(R.id.ivResultType);
            ivResultType.setText(block.getSearchType());

            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_search_result_item));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(block);

            llSearchResult.addView(rootView);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The total is reset before the searches run, so only the counts reported for the
                // new text are summed.
                resultCount = 0;
                for (SearchResultAdapter<?, ?> block : searchBlocks) {
                    block.search(s.toString());
                }
            }
        });
    }

    private void openMore(SearchResultAdapter searchBlock, View view) {
        // The history key is passed on so that the single-type screen can work with the same
        // history entry.
        SearchSingleTypeActivity.start(this, searchBlock, searchEdit.getText().toString(), historyKey);
    }
}
