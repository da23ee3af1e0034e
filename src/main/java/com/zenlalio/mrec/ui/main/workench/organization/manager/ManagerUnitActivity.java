/*
 * Lists the sub-groups and users of one group, taken from ContactsStore, and lets the user delete
 * groups and move or remove users through ManagerPresenter. The "type" extra selects the mode: 0
 * shows the create-group button, 1 is a nested group opened by tapping a group row, and 2 is a
 * picker in which tapping a group moves the "account" extra into it. Results for request codes
 * 1011 (create group) and 1012 (the picker) rebuild the member list from ContactsStore. The
 * presenter result callbacks edit ContactsStore and then reuse the 1011 branch to refresh.
 * currentMember holds the item last acted on, and those callbacks read it.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.organization.manager.create.CreateGroupActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.ContactTreeAdapter;
import com.zenlalio.mrec.ui.view.popmenu.DropPopMenu;
import com.zenlalio.mrec.ui.view.popmenu.MenuItem2;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagerUnitActivity extends BaseActivity implements View.OnClickListener,
		ManagerView,ContactTreeAdapter.ContactItemListener{

	private RecyclerView memberRecyclerView = null;
	private TextView createGroupTextView = null;
	ManagerPresenter<ManagerView> managerPresenter;
	private ContactTreeAdapter memberAdapter = null;
	/**
	 * A filtered copy of ContactsStore entries, cleared and refilled in place whenever the list is
	 * rebuilt.
	 */
	private ArrayList<ContactsBean.DataBeanX.DataBean> members = null;
	/**
	 * Taken from the "data" extra; in mode 2 it is replaced by the id of the customer's own group.
	 */
	private String groupId = null;
	private int type = 0;
	/**
	 * Set by the long-press menu or a group tap and read by every result callback, so each result
	 * applies to whichever item was selected last.
	 */
	private ContactsBean.DataBeanX.DataBean currentMember = null;
	/**
	 * Only used in mode 2, as the mobile number to move into the tapped group.
	 */
	private String account = null;
    
	public static Intent createIntent(Context context) {
		return new Intent(context, ManagerUnitActivity.class);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtils.setImmersive(this, R.layout.activity_manager_unit,
				R.color.main_blue, R.color.white, false, false);

		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		managerPresenter = new ManagerPresenter<>();
		managerPresenter.attachView(this);

		onLoadData();
		initView(null);
		onRegisterListener();

		
	}

	@Override
	public void onLoadData() {
		super.onLoadData();

		groupId = getIntent().getStringExtra("data"); 
		type = getIntent().getIntExtra("type",0);
		account = getIntent().getStringExtra("account");

		members = new ArrayList<>();
		if(ContactsStore.getInstance().contacts!=null){
			// In picker mode, the starting group is the customer's own group: the contact that has
			// a parent_id and whose number equals the customer id.
			if(type==2){
				for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts){
					if(contact.getParent_id()!=null&&contact.getNumber()!=null && contact.getNumber().equals(ParamStore.getInstance().getParam().mCustomerId)){
						groupId = contact.getId();
						break;
					}
				}
			}
			// A contact is included if its parent_id equals groupId (a sub-group) or, outside mode
			// 2, if its group_id equals groupId (a user). For groupId "g1", a contact with
			// parent_id "g1" is always listed, while a contact with only group_id "g1" is hidden
			// in the picker.
			for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts){
				if(contact.getParent_id()!=null && contact.getParent_id().equals(groupId)){
					members.add(contact);
				} else if(type != 2
                        && contact.getGroup_id()!=null && contact.getGroup_id().equals(groupId)){

					members.add(contact);
				}
			}
		}	
	}

	@Override
	public void initView(View v) {
		super.initView(v);
		
		setTitleStyle(1);
		setTitleRes(R.string.manager_members);
		
		createGroupTextView = (TextView)findViewById(R.id.createGroup_tv);
		memberRecyclerView = (RecyclerView)findViewById(R.id.manager_unit_rv);

		try {
			// If the adapter constructor throws, the stack trace is printed and the list gets no
			// adapter.
			memberAdapter = new ContactTreeAdapter(this,members,2,type==2 ? 2 : 1);
			memberAdapter.setItemListener(this);
			memberRecyclerView.setAdapter(memberAdapter);
			memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			ListDividerDecoration decoration = new ListDividerDecoration(this);
			memberRecyclerView.addItemDecoration(decoration);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

        // Creating a group is only offered on the mode 0 screen.
        if(type!=0){
            createGroupTextView.setVisibility(View.GONE);
        }

	}

	@Override
	public void onRegisterListener() {
		super.onRegisterListener();
		if(createGroupTextView!=null){
			createGroupTextView.setOnClickListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		managerPresenter.detachView();
		if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventbus(MessageEvent messageEvent){
		if(null!=messageEvent.getData() && !messageEvent.getData().equals(this)){
			LogHelper.logDebug("drop message: " + messageEvent.getMessage());
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.createGroup_tv:

				Intent intent = CreateGroupActivity.newIntent(this);
				// The new group is created under this screen's group, and request code 1011 makes
				// onActivityResult rebuild the list.
				intent.putExtra("data",groupId);
				startActivityForResult(intent,1011);
				break;
				default:
					break;
		}		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // This branch always includes users by group_id, whatever the mode. onMoveResult and
        // onRemoveResult call it directly with null data to refresh.
        if(1011 == requestCode){
            if(resultCode == RESULT_OK){
            	members.clear();
        		if(ContactsStore.getInstance().contacts!=null){
        			for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts){
        				if(contact.getParent_id()!=null && contact.getParent_id().equals(groupId)){
        					members.add(contact);
            			} else if(contact.getGroup_id()!=null && contact.getGroup_id().equals(groupId)){
            				members.add(contact);
            			}
        			}
        		}	
        		try {
					memberAdapter.setContacts(members);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
            }
        } else if(1012 == requestCode){
            // The picker returns RESULT_OK after a successful move (see onAddResult), and the list
            // is then filtered again with the same mode rule as onLoadData.
            if(resultCode == RESULT_OK){
            	members.clear();
        		if(ContactsStore.getInstance().contacts!=null){
        			for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts){
        				if(contact.getParent_id()!=null && contact.getParent_id().equals(groupId)){
        					members.add(contact);
            			} else if(type != 2 && contact.getGroup_id()!=null && contact.getGroup_id().equals(groupId)){
            				members.add(contact);
            			}
        			}
        		}	
        		try {
					memberAdapter.setContacts(members);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
            }
        }
        
    }
	
	@Override
	public void onItemClick2(final View v,final ContactsBean.DataBeanX.DataBean contactInfoBean) {

	}

	@Override
	public void onItemLongClick(final View v,final ContactsBean.DataBeanX.DataBean contactInfoBean) {
		LogHelper.logError("v: " + v);
        
		// Long presses are dispatched by the id of the pressed view: the menu icon opens a popup,
		// and a row tap acts on groups.
		switch (v.getId()) {
		case R.id.manager_menu_iv:
			currentMember = contactInfoBean;
			final DropPopMenu popMenu = new DropPopMenu(this);

			popMenu.setItemClickListener(new DropPopMenu.ItemClickListener()
			{
				@Override
				public void onItemClick3( AdapterView<?> parent, View view, int position, long id, final MenuItem2 item) {					
					LogHelper.logError("id: " + item.id);

					switch(item.id){
						case 1:// delete member
							DialogHelper.showProgressRes(ManagerUnitActivity.this,R.string.delete);
                            // The reply comes back through onMoveResult, because the presenter
                            // routes deleteGroupUrl results there.
                            managerPresenter.deleteMember(currentMember.getNumber());
							break;
						case 10:// move to unit
							// Opens this same screen as a mode 2 picker, carrying the user's
							// mobile as "account"; request code 1012 refreshes this list when the
							// picker finishes.
							Intent createIntent = ManagerUnitActivity.createIntent(ManagerUnitActivity.this);
							createIntent.putExtra("data",groupId);
							createIntent.putExtra("type",2);
							createIntent.putExtra("account",currentMember.getUser_mobile());
							startActivityForResult(createIntent,1012);
							break;
						// remove from group
						case 11:
                            // Removal only happens after the user confirms.
                            DialogHelper.showAskDefault(ManagerUnitActivity.this, getString(R.string.remove_member) + "?", new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    DialogHelper.showProgressRes(ManagerUnitActivity.this,R.string.delete);
                                    managerPresenter.removeFromGroup(groupId, currentMember.getUser_mobile());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
							break;
						default:
							break;
					}
				}
			});

            // Entries with a number are groups and get only the delete item; other entries get
            // move and, depending on role, remove.
            if(contactInfoBean.getNumber()!=null) {
                popMenu.setItems(buildDeleteMenu());
            } else {
                popMenu.setItems(buildUnitMenu());
            }
			popMenu.show(v);

			/**
			 * 设置poplistview的alpha
			 */
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.6f;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			break;
		case R.id.contact_rl:
			// Only entries with a parent_id (groups) react to a row tap.
			if (contactInfoBean.getParent_id() != null) {
				currentMember = contactInfoBean;

				if (type == 2) {
					DialogHelper.showProgressRes(this, R.string.move);
					// The tapped group's number is passed as the target group, and the outcome
					// arrives in onAddResult.
					managerPresenter.moveMember(currentMember.getNumber(), account);
				} else {
					// Outside the picker, the tapped group opens in mode 1, with its id as the
					// group to list.
					Intent intent = createIntent(this);
					intent.putExtra("data", currentMember.getId());
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
			break;
				default:
					break;
		}
	}

    private List<MenuItem2> buildDeleteMenu(){
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(1, getString(R.string.delete)));
        return items;
    }

    
    private List<MenuItem2> buildUnitMenu(){
        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(10, getString(R.string.move_to_unit)));
        // The remove item is hidden when role_type equals the string form of the ADMIN ordinal,
        // and also when role_type is null.
        if(currentMember.getRole_type()!=null&&!currentMember.getRole_type().equals(""+Constants.IDENTITY.ADMIN.ordinal())) {
            items.add(new MenuItem2(11, getString(R.string.delete)));
        }
        return items;
    }

	@Override
	public void onMoveResult(final String result,final String msg) {
		if(result.equals("0")){
			// The deleted group leaves the store, and its direct sub-groups and users are
			// re-attached to this screen's group. Deleting "g2" from inside "g1" turns any
			// parent_id or group_id of "g2" into "g1".
			ContactsStore.getInstance().contacts.remove(currentMember);
			for(int i=0;i<ContactsStore.getInstance().contacts.size();i++) {
				ContactsBean.DataBeanX.DataBean contact = ContactsStore.getInstance().contacts.get(i);
				if (contact.getParent_id() != null && contact.getParent_id().equals(currentMember.getId())) {
					contact.setParent_id(groupId);
				} else if (contact.getGroup_id() != null && contact.getGroup_id().equals(currentMember.getId())) {
					contact.setGroup_id(groupId);
				}
			}
		}
		// A failure shows a toast "text(code)"; a success rebuilds the list through the 1011
		// branch.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogHelper.dismissProgress();
				if(!result.equals("0")){
					ToastHelper.showToastBottom(msg+"("+result+")");
				} else {
					onActivityResult(1011, RESULT_OK, null);
				}
			}
		});
	}

	@Override
	public void onAddResult(final String result,final String msg) {
		if(result.equals("0")){
			// Only the first contact with the moved mobile number gets the tapped group's id.
			for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts){
				if(contact.getUser_mobile()!=null && contact.getUser_mobile().equals(account)){
					contact.setGroup_id(currentMember.getId());
					break;
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHelper.dismissProgress();
					ToastHelper.showToastRes(R.string.control_hint);
					// RESULT_OK is what triggers the 1012 refresh on the screen that opened this
					// picker.
					setResult(RESULT_OK);
					finish();
				}
			});

		} else {
			DialogHelper.dismissProgress();
			ToastHelper.showToastBottom(msg+"("+result+")");
		}
	}

	@Override
	public void onRemoveResult(final String result,final String msg) {
		if(result.equals("0")) {
			for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
				if (contact.getUser_mobile() != null && contact.getUser_mobile().equals(currentMember.getUser_mobile())) {
					// The loop breaks right after removing, which keeps the for-each loop from
					// reading the modified list again.
					ContactsStore.getInstance().contacts.remove(contact);
					break;
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHelper.dismissProgress();
					ToastHelper.showToastRes(R.string.control_hint);
					onActivityResult(1011, RESULT_OK, null);
				}
			});
		} else {
			DialogHelper.dismissProgress();
			ToastHelper.showToastBottom(msg+"("+result+")");
		}
	}
}
