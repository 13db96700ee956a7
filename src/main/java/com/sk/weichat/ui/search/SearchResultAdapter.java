package com.sk.weichat.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of search result (contacts, groups, chat history) of the signed-in user's data on this
 * device, shown as a block: up to {@link #PREVIEW_COUNT} rows and a "more" row when there are
 * more, or every row once {@link #showAll()} is called. Each search reports its whole count; a
 * tap on a row keeps the keyword in the search history.
 *
 * @param <VH> the row's view holder
 * @param <T>  what a row shows
 */
public abstract class SearchResultAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public static final int PREVIEW_COUNT = 3;

    protected final String userId;
    private final AddHistoryListener addHistoryListener;
    private final ResultCountListener resultCountListener;
    private List<T> results = new ArrayList<>();
    private int limit = PREVIEW_COUNT;
    private View root;
    private View moreView;

    public interface AddHistoryListener {
        void addHistory();
    }

    public interface ResultCountListener {
        void onResultCount(int count);
    }

    /** A row of two texts: what was found and where. */
    public static class TextHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        TextHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
            title = itemView.findViewById(android.R.id.text1);
            detail = itemView.findViewById(android.R.id.text2);
        }

        void bind(String titleText, String detailText) {
            title.setText(titleText);
            detail.setText(detailText);
            detail.setVisibility(TextUtils.isEmpty(detailText) ? View.GONE : View.VISIBLE);
        }
    }

    protected SearchResultAdapter(Context context, String userId, AddHistoryListener addHistoryListener, ResultCountListener resultCountListener) {
        this.userId = userId;
        this.addHistoryListener = addHistoryListener;
        this.resultCountListener = resultCountListener;
    }

    /** The block's text, e.g. "Contacts". */
    public abstract int getSearchType();

    /** What matches the keyword (not empty). */
    protected abstract List<T> query(String keyword);

    protected abstract void bind(VH holder, T item);

    /** The block's whole view (hidden while nothing is found) and its "more" row. */
    public void bindViews(View root, View moreView) {
        this.root = root;
        this.moreView = moreView;
    }

    /** Shows every result, not only the first ones. */
    public void showAll() {
        limit = Integer.MAX_VALUE;
    }

    public void search(String keyword) {
        results = TextUtils.isEmpty(keyword) ? new ArrayList<>() : query(keyword);
        notifyDataSetChanged();
        if (root != null) {
            root.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (moreView != null) {
            moreView.setVisibility(results.size() > limit ? View.VISIBLE : View.GONE);
        }
        resultCountListener.onResultCount(results.size());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bind(holder, results.get(position));
        holder.itemView.setOnClickListener(v -> addHistoryListener.addHistory());
    }

    @Override
    public int getItemCount() {
        return Math.min(results.size(), limit);
    }
}
