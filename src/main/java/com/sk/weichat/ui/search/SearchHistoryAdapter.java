/*
 * Lists saved search keywords, one row each. Rows don't change the list themselves: taps go to the
 * listener, which must change the list and pass it back through setData for the rows to update.
 */
package com.sk.weichat.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.weichat.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The search history: a tap on a keyword searches it again, its delete button removes it.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.Holder> {
    private final OnItemActionListener listener;
    /**
     * The caller's list itself, not a copy, so changes the caller makes to it appear only after
     * setData or another notify call.
     */
    private List<Item> items;

    public static class Item {
        public final String keyword;

        Item(String keyword) {
            this.keyword = keyword;
        }
    }

    public interface OnItemActionListener {
        void onItemClick(Item item);

        void onItemDelete(Item item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView keyword;
        final View delete;

        Holder(View view) {
            super(view);
            keyword = view.findViewById(R.id.tvKeyword);
            delete = view.findViewById(R.id.tvDelete);
        }
    }

    /**
     * The list must not be null, because getItemCount reads its size directly.
     */
    public SearchHistoryAdapter(List<Item> items, OnItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Keeps the collection's iteration order, so a history stored newest first is shown newest
     * first.
     */
    public static List<Item> toItems(Collection<String> keywords) {
        List<Item> items = new ArrayList<>();
        for (String keyword : keywords) {
            items.add(new Item(keyword));
        }
        return items;
    }

    public void setData(List<Item> items) {
        this.items = items;
        // Redraws every row, because the new list isn't compared with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Item item = items.get(position);
        holder.keyword.setText(item.keyword);
        // The listeners are set on every bind and capture that row's Item. A recycled row
        // therefore always reports the keyword it currently shows.
        holder.keyword.setOnClickListener(v -> listener.onItemClick(item));
        // Only reports the tap; the item stays until the listener removes it and calls setData.
        holder.delete.setOnClickListener(v -> listener.onItemDelete(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
