/*
 * Lets the user send a friend request by user name. searchContact lowercases the typed name,
 * rejects an empty one and shows it in a result row. addContact then refuses the user's own name
 * and names already in the contact map. Otherwise it sends the request on a new thread behind a
 * progress dialog, and reports success or failure by toast back on the UI thread. A "username"
 * intent extra prefills the field and starts a search at once.
 */
package com.zenlalio.mrec.ui.main.communication;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

/**
 * 加好友
 */
public class AddContactActivity extends BaseActivity {
    private EditText userNameInput;
    private RelativeLayout resultLayout;
    private TextView resultName;
    private ProgressDialog progressDialog;
    private Button searchButton;
    /**
     * Holds the name from the last search. addContact sends the request to this value, while its
     * checks read resultName, which searchContact sets to the same text.
     */
    private String searchedUser;
    private String initialUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.em_activity_add_contact, R.color.main_blue, R.color.white, false,false);
        TextView mTextView = (TextView) findViewById(R.id.add_list_friends);
        userNameInput = (EditText) findViewById(R.id.edit_note);
        String strAdd = getResources().getString(R.string.add_friend);
        mTextView.setText(strAdd);
        String strUserName = getResources().getString(R.string.user_name);
        userNameInput.setHint(strUserName);
        resultLayout = (RelativeLayout) findViewById(R.id.ll_user);
        resultName = (TextView) findViewById(R.id.name);
        searchButton = (Button) findViewById(R.id.search);

        LogHelper.logError("username: "+getIntent().getStringExtra("username"));
        // callOnClick runs the search button's click handling for the prefilled name, so the
        // result row shows without a tap.
        if(getIntent().getStringExtra("username")!=null){
            initialUsername = getIntent().getStringExtra("username");
            userNameInput.setText(initialUsername);
            searchButton.callOnClick();
        }
    }

    public void searchContact(View view) {
        // The name is lowercased before use, so typing "Alice" searches and shows "alice".
        String userNameInputContent = userNameInput.getText().toString().toLowerCase();
        String name = searchButton.getText().toString();
        String strSearch = getString(R.string.button_search);
        // Acts only while the button shows the search label; any other label leaves the screen
        // unchanged.
        if (strSearch.equals(name)) {
            searchedUser = userNameInputContent;
            if (TextUtils.isEmpty(searchedUser)) {
                String warnRegexStr = getString(R.string.Please_enter_a_username);
                DialogHelper.showConfirm(this, warnRegexStr, null);
                return;
            }
            resultLayout.setVisibility(View.VISIBLE);
            resultName.setText(searchedUser);
        }
    }

    public void addContact(View view) {
        // Compares against the displayed result, so a search must have run first.
        if (EMClient.getInstance().getCurrentUser().equals(resultName.getText().toString())) {
            String strAddself = getString(R.string.not_add_myself);
            DialogHelper.showConfirm(this, strAddself, null);
            return;
        }

        // A name already in the contact map gets one of two messages: the block-list message if
        // the name is also blocked, and otherwise the already-a-friend message.
        if (MrecApp.getConferenceController().getContactMap().containsKey(resultName.getText().toString())) {
            // let the user know the contact already in your contact list
            if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(resultName.getText().toString())) {
                String strInBlack = getString(R.string.user_already_in_contactlist);
                DialogHelper.showConfirm(this, strInBlack, null);
                return;
            }
            String strUserName = getString(R.string.This_user_is_already_your_friend);
            DialogHelper.showConfirm(this, strUserName, null);
            return;
        }

        progressDialog = new ProgressDialog(this);
        String stringStrr = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stringStrr);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The request runs off the UI thread, and the dialog and toasts are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String s = getResources().getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(searchedUser, s);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = getResources().getString(R.string.send_successful);
                            Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception's message to the failure
                            // label.
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void back(View view) {
        finish();
    }
}
