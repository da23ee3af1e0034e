/*
 * Lists pending join requests, showing each requester's mobile number and remark with accept and
 * reject buttons. Binding stores the row position as a string tag on both buttons and routes their
 * clicks to this adapter. The adapter parses the tag back and passes the position to the
 * registered ApplyActionListener according to the button's id. setItems does not notify the view,
 * so callers refresh it themselves.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ApplyGroupBean;

import java.util.ArrayList;

public class ApplyJoinAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Callback that receives the adapter position of the tapped row.
     */
    public interface ApplyActionListener {
        void onAccept(int pos);

        void onReject(int pos);
    }

    public ArrayList<ApplyGroupBean.DataBeanX.DataBean> items = new ArrayList();
    public Context context = null;

    public ApplyActionListener listener = null;

    public ApplyJoinAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the data into the existing list, so later changes to the caller's list do not appear
     * here; null data throws from addAll.
     */
    public void setItems(ArrayList<ApplyGroupBean.DataBeanX.DataBean> data) {
        items.clear();
        items.addAll(data);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ApplyGroupBean.DataBeanX.DataBean> getItems() {
        return items;
    }

    public void setListener(ApplyActionListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.apply_join_item, parent, false);
        ApplyJoinViewHolder holder = new ApplyJoinViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ApplyJoinViewHolder holder = (ApplyJoinViewHolder) viewHolder;
        ApplyGroupBean.DataBeanX.DataBean applyInfo = items.get(position);
        holder.nameView.setText(applyInfo.getUser_mobile());
        holder.remarkView.setText(applyInfo.getRemark());

        // The position is stored as a string and parsed back in onClick, so it is the position at
        // bind time.
        holder.rejectButton.setTag(position + "");
        holder.acceptButton.setTag(position + "");

        holder.rejectButton.setOnClickListener(this);
        holder.acceptButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler: the view id decides accept or reject, and when no
        // listener is set the click is dropped.
        int pos = Integer.parseInt(v.getTag().toString());
        if (v.getId() == R.id.reject_btn) {
            if (null != listener) {
                listener.onReject(pos);
            }
        } else if (v.getId() == R.id.accept_btn) {
            if (null != listener) {
                listener.onAccept(pos);
            }
        }
    }
}
