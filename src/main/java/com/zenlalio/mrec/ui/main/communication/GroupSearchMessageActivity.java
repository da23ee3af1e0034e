/*
 * Searches the text of one conversation's stored messages and lists the matches. Editing the query
 * shows the clear button and a search prompt and hides the old results. The search runs from the
 * keyboard's search action or from the search button. searchMessages queries the local database on
 * a background thread and copies the results on the UI thread into the shared messages list.
 * showSearchResults then shows that list through an adapter created once. Each row shows the
 * sender's nickname and avatar, a relative time and the message text.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.SystemUtils;

import java.util.Date;
import java.util.List;

/**
 * search message
 */
public class GroupSearchMessageActivity extends BaseActivity implements View.OnClickListener {
    private EditText queryInput;
    private ImageButton clearButton;
    private ListView resultList;

    private ProgressDialog progressDialog;

    /**
     * Backs messageAdapter. After the first search it is refilled in place, so the adapter keeps
     * pointing at current results.
     */
    private List<EMMessage> messages;
    private MessageSearchAdapter messageAdapter;
    private TextView searchButton;
    /**
     * From the "groupId" extra; used as the conversation id for the search.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SystemUtils.setImmersive(this, R.layout.em_activity_group_search_message, R.color.main_blue, R.color.white, false, false);
        queryInput = (EditText) findViewById(R.id.query);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        resultList = (ListView) findViewById(R.id.listview);
        TextView emptyView = (TextView) findViewById(R.id.tv_no_result);
        // The list shows this view when it has no rows. It starts invisible so nothing shows
        // before the first search.
        resultList.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        searchButton = (TextView) findViewById(R.id.tv_search);
        this.groupId = getIntent().getStringExtra("groupId");
        tvCancel.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        queryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text. Any edit hides the previous
                // results and shows the search prompt again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                searchButton.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.INVISIBLE);
                // The prompt text is the search_contanier format string filled with the current
                // query.
                searchButton.setText(String.format(getString(R.string.search_contanier), s));
            }
        });

        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other actions return false, so the default
                // editor handling still applies.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchMessages();
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear button and
                // refills the prompt; the prompt text is then blanked.
                queryInput.getText().clear();
                searchButton.setText("");
            }
        });
    }

    /**
     * Each call builds a fresh dialog into progressDialog, and showSearchResults dismisses it.
     */
    private void searchMessages(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.searching));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
                // Searches the local database for the typed text, starting at the current time in
                // the UP direction, with at most 50 results and null for the sender argument.
                final List<EMMessage> searchResults = conversation.searchMsgFromDB(queryInput.getText().toString(), System.currentTimeMillis(), 50, null, EMConversation.EMSearchDirection.UP);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first result list becomes messages itself. Later results clear and
                        // refill that same list instance, which the adapter holds.
                        if(messages == null){
                            messages = searchResults;
                        }else{
                            messages.clear();
                            messages.addAll(searchResults);
                        }
                        showSearchResults();
                    }
                });
            }
        }).start();
    }

    private void showSearchResults() {
        // The caller already runs on the UI thread, so runOnUiThread runs this block immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                searchButton.setVisibility(View.INVISIBLE);
                resultList.setVisibility(View.VISIBLE);
                // The adapter is created on the first results and bound to messages; later
                // searches only notify it of the refilled list.
                if(messageAdapter == null){
                    // The resource id 1 goes to ArrayAdapter, but getView inflates
                    // em_row_search_message itself, so it is not used for rows.
                    messageAdapter = new MessageSearchAdapter(GroupSearchMessageActivity.this, 1, messages);
                    resultList.setAdapter(messageAdapter);
                }else{
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.tv_search:
                //完成用户输入后需要隐藏软键盘
                hideSoftInput();
                searchMessages();
                break;

            default:
                break;
        }
    }

    private class MessageSearchAdapter extends ArrayAdapter<EMMessage>{
        public MessageSearchAdapter(Context context, int resource, List<EMMessage> messages){
            super(context, resource, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its view and its ViewHolder tag, so inflation and findViewById
            // run once per row view.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_search_message, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if(holder == null){
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.messageView = (TextView) convertView.findViewById(R.id.message);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            }

            EMMessage message = getItem(position);
            com.easeui.utils.EaseUserUtils.setUserNick(message.getFrom(), holder.nameView);
            com.easeui.utils.EaseUserUtils.setUserAvatar(getContext(), message.getFrom(), holder.avatarView);
            holder.timeView.setText(DateFormatter.formatRelativeTime(new Date(message.getMsgTime())));
            // The body is cast to a text body, so each result is shown as plain text.
            EMTextMessageBody body = (EMTextMessageBody)message.getBody();
            holder.messageView.setText(body.getMessage());
            return convertView;
        }
    }

    /**
     * Caches the four row views in the row's tag.
     */
    private static class ViewHolder{
        TextView nameView;
        TextView messageView;
        TextView timeView;
        ImageView avatarView;
    }
}
