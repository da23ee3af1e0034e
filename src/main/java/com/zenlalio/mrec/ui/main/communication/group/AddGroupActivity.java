/*
 * Collects a name and a member list for a new chat group, shows up to six of the members, and
 * creates the group through the Hyphenate SDK. The member list arrives in the "newmembers"
 * string-array extra and is replaced whenever the contact picker returns RESULT_OK; refreshMembers
 * redraws the six slots from it each time. The create button runs the server call on a worker
 * thread. On success it registers the new group id with the conference controller, then, back on
 * the UI thread, finishes with RESULT_OK and posts MSG_CREATE_GROUP. A HyphenateException instead
 * closes the progress dialog and shows a toast.
 */
package com.zenlalio.mrec.ui.main.communication.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easeui.utils.EaseUserUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.communication.GroupPickContactsActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener, AddGroupView {

	AddGroupPresenter<AddGroupView> presenter;
	
	private EditText groupNameEdit = null;
	private TextView addMembersText = null;
	private Button createGroupButton = null;
	/**
	 * Usernames of the members to invite; it must be non-null before refreshMembers runs, since
	 * that method iterates the array without a check.
	 */
	private String[] newMembers = null;

	private TextView headTextView1 = null;
	private TextView headTextView2 = null;
	private TextView headTextView3 = null;
	private TextView headTextView4 = null;
	private TextView headTextView5 = null;
	private TextView headTextView6 = null;
	private ImageView headImageView1 = null;
	private ImageView headImageView2 = null;
	private ImageView headImageView3 = null;
	private ImageView headImageView4 = null;
	private ImageView headImageView5 = null;
	private ImageView headImageView6 = null;

	private LinearLayout infoLayout1 = null;
	private LinearLayout infoLayout2 = null;
	private LinearLayout infoLayout3 = null;
	private LinearLayout infoLayout4 = null;
	private LinearLayout infoLayout5 = null;
	private LinearLayout infoLayout6 = null;

	/**
	 * Parallel arrays over the six member slots, built in initView so refreshMembers can address
	 * slot i by index.
	 */
	private TextView[] headTextViews = null;
	private ImageView[] headImageViews = null;
	private LinearLayout[] infoLayouts = null;

	private ProgressDialog progressDialog = null;

	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, AddGroupActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.setImmersive(this, R.layout.activity_add_group, R.color.main_blue, R.color.white, false, false);
		
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		presenter = new AddGroupPresenter<>();
		presenter.attachView(this);

		// onLoadData goes first because initView ends in refreshMembers, which reads newMembers.
		onLoadData();
		initView(null);
		onRegisterListener();
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		newMembers = getIntent().getStringArrayExtra("newmembers");
	}
	
	@Override
	public void initView(View view) {
		super.initView(view);
		setTitleStyle(1);
		setTitleRes(R.string.Create_group);
		groupNameEdit = (EditText) findViewById(R.id.groupName_et);
		addMembersText = (TextView) findViewById(R.id.addMembers_tv);
		createGroupButton = (Button) findViewById(R.id.createGroupBtn);
		headTextView1 = (TextView) findViewById(R.id.head_tv_1);
		headTextView2 = (TextView) findViewById(R.id.head_tv_2);
		headTextView3 = (TextView) findViewById(R.id.head_tv_3);
		headTextView4 = (TextView) findViewById(R.id.head_tv_4);
		headTextView5 = (TextView) findViewById(R.id.head_tv_5);
		headTextView6 = (TextView) findViewById(R.id.head_tv_6);
		headImageView1 = (ImageView) findViewById(R.id.head_iv_1);
		headImageView2 = (ImageView) findViewById(R.id.head_iv_2);
		headImageView3 = (ImageView) findViewById(R.id.head_iv_3);
		headImageView4 = (ImageView) findViewById(R.id.head_iv_4);
		headImageView5 = (ImageView) findViewById(R.id.head_iv_5);
		headImageView6 = (ImageView) findViewById(R.id.head_iv_6);
		infoLayout1 = (LinearLayout) findViewById(R.id.info_1);
		infoLayout2 = (LinearLayout) findViewById(R.id.info_2);
		infoLayout3 = (LinearLayout) findViewById(R.id.info_3);
		infoLayout4 = (LinearLayout) findViewById(R.id.info_4);
		infoLayout5 = (LinearLayout) findViewById(R.id.info_5);
		infoLayout6 = (LinearLayout) findViewById(R.id.info_6);

		headTextViews = new TextView[]{headTextView1, headTextView2, headTextView3, headTextView4, headTextView5, headTextView6};
		headImageViews = new ImageView[]{headImageView1, headImageView2, headImageView3, headImageView4, headImageView5, headImageView6};
		infoLayouts = new LinearLayout[]{infoLayout1, infoLayout2, infoLayout3, infoLayout4, infoLayout5, infoLayout6};

		refreshMembers();

	}

	public void refreshMembers(){

		// i counts filled slots. With two members, slots 0 and 1 are shown and the trailing loop
		// hides slots 2 through 5; with eight members only the first six are shown and the
		// trailing loop does nothing.
		int i = 0;

		for (String name : newMembers) {

			if (i >= 6){
				break;
			}

			infoLayouts[i].setVisibility(View.VISIBLE);

			// The display name comes from the contact whose user_mobile equals the member name. If
			// several contacts match, the last one wins. If none matches, the slot shows the
			// member name itself.
			headTextViews[i].setText(name);
			for (ContactsBean.DataBeanX.DataBean data : ContactsStore.getInstance().contacts) {
				if (data.getUser_mobile() != null){
					if (data.getUser_mobile().equals(name)){
						headTextViews[i].setText(data.getFull_name());
					}
				}
			}

			// 加载头像
			EaseUserUtils.setUserAvatar(this, name, headImageViews[i]);
			i++;
		}

		for (; i  < 6; i++){
			// INVISIBLE rather than GONE keeps the empty slots' space, so the filled ones stay in
			// place.
			infoLayouts[i].setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onRegisterListener() {
		super.onRegisterListener();

		if (addMembersText != null){
			addMembersText.setOnClickListener(this);
		}
		if (createGroupButton != null){
			createGroupButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		presenter.detachView();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.addMembers_tv){
			Intent intent = new Intent(this, GroupPickContactsActivity.class);
			// The picker is handed type "2" and the current members; whatever it returns with
			// RESULT_OK replaces newMembers in onActivityResult.
			intent.putExtra("type", "2");
			intent.putExtra("data", newMembers);
			startActivityForResult(intent, 0);
		}else if (view.getId() == R.id.createGroupBtn){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.being_added));
			// The dialog stays up until the worker thread dismisses it, on success or on a
			// HyphenateException; touching outside does not close it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					String groupName = groupNameEdit.getText().toString().trim();
					// A blank or whitespace-only name falls back to a fixed default name.
					if (groupName.equals("")) {
						groupName = "未命名";
					}
					try {
						EMGroupOptions option = new EMGroupOptions();
						// Groups allow up to 200 members, invitees must confirm before joining,
						// and the private style still lets members invite others.
						option.maxUsers = 200;
						option.inviteNeedConfirm = true;

						String reason = getBaseContext().getString(R.string.invite_join_group);
						// The invitation text is the current user's name, then the
						// invite_join_group string, then the group name, joined with no
						// separators.
						reason = EMClient.getInstance().getCurrentUser() + reason + groupName;

						option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
						EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, "", newMembers, reason, option);
						String groupId = group.getGroupId();

						// This runs only after createGroup has returned, so the controller gets
						// the id the server assigned.
						MrecApp.getConferenceController().addGroup(groupId, groupName, "");

						// Views and the dialog are touched only on the UI thread, so results are
						// handed back through runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								setResult(RESULT_OK);
								finish();

								// The event is posted after finish() is called, so other listeners
								// learn of the new group as this screen closes.
								EventPoster.post(null, EventbusMessage.MSG_CREATE_GROUP, null);
							}
						});
					} catch (final HyphenateException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();

								ToastHelper.showToastBottom(getString(R.string.Failed_to_create_groups) + e.getLocalizedMessage());
							}
						});
					}
				}


			}).start();
		}
	}

	/**
	 * Eventbus通信，透传。
	 * 
	 * @param msg
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventbus(MessageEvent msg) {
		if (msg.getData() != null) {
			if (!msg.getData().equals(this)) {
				LogHelper.logDebug("drop message: " + msg.getMessage());
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,  Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		final String st1 = getResources().getString(R.string.Is_to_create_a_group_chat);
		final String st2 = getResources().getString(R.string.Failed_to_create_groups);
		// requestCode is not checked, so any RESULT_OK result replaces the members and redraws the
		// slots; the returned intent must carry "newmembers".
		if (resultCode == RESULT_OK){
			newMembers = data.getStringArrayExtra("newmembers");
			refreshMembers();
		}

	}
}
