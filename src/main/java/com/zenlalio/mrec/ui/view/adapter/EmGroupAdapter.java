/*
 * Lists EMGroup objects below two fixed header rows: position 0 is a search bar and position 1 a
 * "new group" entry, so group rows sit two places lower. getCount adds the two headers,
 * getItemViewType keeps headers and group rows in separate recycle pools, and getView maps a
 * position back to getItem(position - 2). Typing in the search bar runs ArrayAdapter's filter,
 * which changes the groups shown below the headers.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.List;

public class EmGroupAdapter extends ArrayAdapter<EMGroup> {
    private LayoutInflater inflater;
    /**
     * Label for the new-group row, read once from resources.
     */
    private String groupLabel;

    public EmGroupAdapter(Context context, int textViewResourceId, List<EMGroup> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        groupLabel = context.getResources().getString(R.string.The_new_group_chat);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogHelper.logError("position: " + position + ", " + getItemViewType(position));
        if (getItemViewType(position) == 0) {
            // The watcher is added only on a fresh inflate, so a recycled search bar does not
            // collect another watcher each time it is shown.
            boolean newView = convertView == null;
            if (newView) {
                convertView = inflater.inflate(R.layout.em_search_bar_with_padding, parent, false);
            }

            final EditText query = (EditText) convertView.findViewById(R.id.query);
            final ImageButton clearSearch = (ImageButton) convertView.findViewById(R.id.search_clear);
            if (newView) query.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Filters the underlying group list; the headers stay because getCount always
                    // adds two.
                    getFilter().filter(s);
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                    } else {
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
            clearSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clearing fires onTextChanged with empty text, which resets the filter and
                    // hides this button.
                    query.getText().clear();

                }
            });
        } else if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.em_row_add_group, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.avatar)).setImageResource(R.drawable.group_head);
            ((TextView) convertView.findViewById(R.id.name)).setText(groupLabel);
        } else {
            // With three groups getCount is 5, and position 4 shows getItem(2), the third group.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.em_row_group, parent, false);
            }
            LogHelper.logError("position: " + position);
            LogHelper.logError("position - 1: " + (position - 2) + ", " + getItem(position - 2));
            ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position - 2).getGroupName());
        }


        return convertView;
    }


    @Override
    public int getCount() {
        // Two header rows on top of the group count, e.g. three groups give five rows.
        return super.getCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 2 and 3 both inflate em_row_group; position 2 gets a type of its own, so its
        // recycled views are pooled apart from later rows.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else {
            return 3;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 3.
        return 4;
    }

}
