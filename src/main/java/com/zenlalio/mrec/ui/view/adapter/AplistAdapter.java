/*
 * RecyclerView adapter sized by an internal list, inflating rows from the aplist_item layout with
 * the context given at construction.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenlalio.mrec.R;

import java.util.ArrayList;

public class AplistAdapter extends RecyclerView.Adapter {
    private Context context = null;
    /**
     * Untyped list that backs getItemCount; it starts empty.
     */
    private ArrayList items = new ArrayList();

    public AplistAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.aplist_item, parent, false);

        return null;
    }
}
