/*
 * Base for the row adapters. Each subclass passes a row layout and its TextView ids, and supplies
 * fields, which turns one item into strings in the same order as the ids. onCreateViewHolder
 * inflates a bare row, and onBindViewHolder looks up each id on every bind and sets the matching
 * string.
 */
package com.fentatra.officialdec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows one item a row: the row layout's TextViews, in the order of rowIds, get the item's fields.
 */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<T> items;
    private final int layout;
    private final int[] rowIds;

    RowAdapter(Context context, ArrayList<T> items, int layout, int... rowIds) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        this.rowIds = rowIds;
    }

    /**
     * Must return at least as many strings as there are row ids, or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    abstract String[] fields(T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(layout, parent, false);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; it keeps no view
        // references.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String[] fields = fields(items.get(position));
        for (int i = 0; i < rowIds.length; i++) {
            ((TextView) holder.itemView.findViewById(rowIds[i])).setText(fields[i]);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
