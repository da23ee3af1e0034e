/*
 * Holds the four views of one join-request row, looked up by id once from the item layout so
 * ApplyJoinAdapter can fill and wire them on each bind without searching again.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalio.mrec.R;

public class ApplyJoinViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView = null;
    public TextView remarkView = null;
    public Button acceptButton = null;
    public Button rejectButton = null;

    public ApplyJoinViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.name_tv);
        remarkView = itemView.findViewById(R.id.remark_tv);
        acceptButton = itemView.findViewById(R.id.accept_btn);
        rejectButton = itemView.findViewById(R.id.reject_btn);
    }

}
