// Stand-in for EaseContactAdapter (com.easeui, a fork of Easemob EaseUI that no registry serves): contacts in rows of the given layout (or
// plain name rows when none is given).
package com.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easeui.domain.EaseUser;

import java.util.List;

public class EaseContactAdapter extends ArrayAdapter<EaseUser> {
    private final int resource;

    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = resource != 0 ? LayoutInflater.from(getContext()).inflate(resource, parent, false) : new TextView(getContext());
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(getItem(position).getNickname());
        }
        return view;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
