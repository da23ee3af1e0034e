/*
 * Shows device name strings, one TextView per row from device_list_item, and reports a tapped
 * row's index to a DeviceClickListener. The index is stored as a string tag on the row view at
 * bind time and parsed back in the click handler. setItems copies the given list and does not
 * notify the view, so callers refresh it themselves.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlalio.mrec.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter {
    private ArrayList<String> items =new ArrayList<>();
    private DeviceClickListener listener = null;

    public void setItems(ArrayList<String> data){
        items.clear();
        items.addAll(data);
    }

    public void setListener(DeviceClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater =LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.device_list_item, parent, false);

        DeviceViewHolder viewHolder = new DeviceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder)viewHolder;
        deviceViewHolder.nameView.setText(items.get(i));

        viewHolder.itemView.setTag(i+"");
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
    }
    @Override
    public int getItemCount(){
        return items.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView = null;
        public DeviceViewHolder(View itemView){
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.device_item_tv);

        }
    }
    /**
     * Receives the bound index into the items list.
     */
    public interface DeviceClickListener{
        void onClick(int pos);
    }
}
