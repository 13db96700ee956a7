/*
 * Shows every result of one search block on its own screen. start passes the block's title
 * resource id, which works both as the title text and as the key that picks the adapter. The
 * adapter is built with showAll before search, and bindViews is never called, so the list isn't
 * cut to the preview count and no "more" row or block visibility is touched.
 */
package com.sk.weichat.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.List;

/**
 * Every result of one kind (one block of the search screen) for the keyword. A tap on a result
 * keeps the keyword in the search history under the same key.
 */
public class SearchSingleTypeActivity extends BaseActivity {

    public static void start(Context ctx, SearchResultAdapter<?, ?> block, String keyword, String historyKey) {
        Intent intent = new Intent(ctx, SearchSingleTypeActivity.class);
        // Only the resource id is passed, not the adapter; onCreate builds a new adapter of the
        // matching kind.
        intent.putExtra("searchType", block.getSearchType());
        intent.putExtra("keyword", keyword);
        intent.putExtra("historyKey", historyKey);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_single_type);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        // A missing extra falls back to the contacts block.
        int searchType = getIntent().getIntExtra("searchType", R.string.search_result_friend);
        ((TextView) findViewById(R.id.tv_title_center)).setText(searchType);
        String keyword = getIntent().getStringExtra("keyword");
        String historyKey = getIntent().getStringExtra("historyKey");

        // Each tap on a result reads the whole history from SearchAllActivity, puts the keyword
        // first and writes the list back under the same key that screen used.
        SearchResultAdapter.AddHistoryListener addHistory = () -> {
            List<String> history = SearchAllActivity.loadHistory(this, historyKey);
            history.add(0, keyword);
            SearchAllActivity.saveHistory(this, historyKey, history);
        };
        String userId = coreManager.getSelf().getUserId();
        SearchResultAdapter<?, ?> block;
        if (searchType == R.string.search_result_room) {
            // The count listeners do nothing, because this screen shows no counts.
            block = new RoomSearchResultAdapter(this, userId, addHistory, count -> {
            });
        } else if (searchType == R.string.search_result_message) {
            block = new MessageSearchResultAdapter(this, userId, addHistory, count -> {
            });
        } else {
            block = new FriendSearchResultAdapter(this, userId, addHistory, count -> {
            });
        }
        // Must come before search, so the first layout shows every result rather than only the
        // first three.
        block.showAll();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(block);
        // A null or empty keyword gives an empty list, because search skips the query.
        block.search(keyword);
    }
}
