package com.zenlalio.mrec.ui.main.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.hyphenate.chat.EMClient;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.communication.db.ContactsAdapter;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.popmenu.DropPopMenu;
import com.zenlalio.mrec.ui.view.popmenu.MenuItem2;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tabs hold two child fragments in one container: conversationFragment is a ContactsFragment
 * and addressBookFragment is a ConversationListFragment. The radio group switches between them.
 */
public class CommunicationFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CommunicationView {

    @Override
    protected void initViews(View view) {

    }

    CommunicationPresenter<CommunicationView> presenter;

    private ContactsFragment conversationFragment = null;
    private ConversationListFragment addressBookFragment = null;
    private RadioGroup tabGroup = null;
    private TextView addButton = null;
    private ContactsAdapter contactAdapter = null;
    private TextView conversationTab = null;
    private TextView addressBookTab = null;
    private RadioButton conversationRadio = null;
    private RadioButton addressBookRadio = null;
    protected InputMethodManager inputMethodManager;

    public static CommunicationFragment newInstance() {
        Bundle args = new Bundle();
        CommunicationFragment fragment = new CommunicationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);

        // onInit() must run before the views are bound, because notifyDetach() needs
        // inputMethodManager. onPrepare() comes last because it attaches listeners to the found
        // views.
        if (presenter == null) {
            presenter = new CommunicationPresenter<>();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter.attachView(this);
        onInit();
        initViews4(view);
        onPrepare();
        return view;
    }

    public void initViews4(View view) {

        conversationFragment = new ContactsFragment();
        addressBookFragment = new ConversationListFragment();


        // Both children are created anew on every view creation and added to the same
        // R.id.communicationFrameLayout.
        getFragmentManager().beginTransaction().add(R.id.communicationFrameLayout, conversationFragment)
                .add(R.id.communicationFrameLayout, addressBookFragment).hide(conversationFragment).commit();

        tabGroup = (RadioGroup) view.findViewById(R.id.communication_rg);
        addButton = (TextView) view.findViewById(R.id.communication_add);
        conversationTab = (TextView) view.findViewById(R.id.conversation_tv);
        addressBookTab = (TextView) view.findViewById(R.id.address_book_tv);
        conversationRadio = (RadioButton) view.findViewById(R.id.conversation_rb);
        addressBookRadio = (RadioButton) view.findViewById(R.id.address_book_rb);

        // A text size of 16 against 14 marks the selected tab; the conversation tab starts
        // selected. Sizes are in sp.
        conversationRadio.setTextSize(16);
        addressBookRadio.setTextSize(14);
    }

    @Override
    public void onInit() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onPrepare() {
        if (tabGroup != null) {
            tabGroup.setOnCheckedChangeListener(this);
        }

        if (addButton != null) {
            addButton.setOnClickListener(this);
        }


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        notifyDetach();

        if (checkedId == R.id.conversation_rb) {
            getFragmentManager().beginTransaction().hide(conversationFragment).show(addressBookFragment).commit();

            // The tag tells onClick which tab is shown. Only null versus non-null is checked: null
            // opens GroupPickContactsActivity, non-null opens the pop menu.
            addButton.setTag(null);
            conversationRadio.setTextSize(16);
            addressBookRadio.setTextSize(14);
            addButton.setBackgroundResource(R.drawable.ease_to_group_details_normal);
        } else if (checkedId == R.id.address_book_rb) {
            conversationRadio.setTextSize(14);
            addressBookRadio.setTextSize(16);

            getFragmentManager().beginTransaction().hide(addressBookFragment).show(conversationFragment).commit();

            addButton.setTag("");
            addButton.setBackgroundResource(R.drawable.add);
        }
    }


    @Override
    public void notifyDetach() {
        // The keyboard is hidden only when the soft input mode is not SOFT_INPUT_STATE_HIDDEN and
        // a view has focus. getCurrentFocus() must be non-null to read its window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        notifyDetach();
        if (v.getId() == R.id.communication_add) {
            if (addButton.getTag() != null) {
                DropPopMenu popMenu = new DropPopMenu(getBaseActivity());
                popMenu.setItemClickListener(new DropPopMenu.ItemClickListener() {
                    @Override
                    public void onItemClick3(AdapterView<?> parent, View view, int position, long id, MenuItem2 item) {
                        switch (item.id) {
                            case 1:
                                startActivity(new Intent(getActivity(), AddContactActivity.class));
                                break;
                            case 2:
                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                // The result of request 1000 is read in onActivityResult.
                                startActivityForResult(intent, 1000);
                                break;
                            default:
                                break;
                        }
                    }
                });
                popMenu.setShowIcon(true);
                popMenu.setItems(createPopMenuItems());
                popMenu.show(v);

                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                // The window is dimmed to alpha 0.6 while the pop menu is shown.
                params.alpha = 0.6f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //加上这句话，背景才会变暗
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                Intent intent = new Intent(getBaseActivity(), GroupPickContactsActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        }
    }

    private List<MenuItem2> createPopMenuItems() {
        List<MenuItem2> modelList = new ArrayList<>();
        MenuItem2 item1 = new MenuItem2(R.drawable.add_friend, 1, getString(R.string.add_friend));
        modelList.add(item1);
        MenuItem2 item2 = new MenuItem2(R.drawable.scan_it, 2, getString(R.string.scan_it));
        modelList.add(item2);
        return modelList;
    }


    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so each view creation
        // registers once.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the views exist, so the tab badges follow the unread count
        // and the contact count.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The scan must be JSON with a "username" of exactly 12 characters, e.g.
            // {"username":"123456789012"}. Non-JSON text or a missing key throws JSONException and
            // shows the same invalid-code dialog.
            String bundle = data.getStringExtra("qr_scan_result");
            try {

                JSONObject jsonObject = new JSONObject(bundle);
                String userID = jsonObject.get("username").toString();
                if (userID.length() != 12) {
                    DialogHelper.showConfirm(getActivity(), getString(R.string.Invalid_QR_code), null);
                } else {
                    Intent intent = new Intent(getActivity(), AddContactActivity.class);
                    intent.putExtra("username", userID);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.showConfirm(getActivity(), getString(R.string.Invalid_QR_code), null);
            }
        }
    }

    /**
     * 刷新页面
     */
    @SuppressLint("WrongConstant")
    public void refresh() {
        LogHelper.logDebug("refresh refresh refresh refresh");

        if (conversationFragment != null) {
            conversationFragment.refreshList();
        }
        if (addressBookFragment != null) {
            addressBookFragment.refreshList();
        }

        // conversationTab is shown only while the unread message count is above 0.
        if (EMClient.getInstance().chatManager().getUnreadMessageCount() > 0) {
            conversationTab.setVisibility(View.VISIBLE);
        } else {
            conversationTab.setVisibility(View.GONE);
        }
        // The adapter is created once and reused; addressBookTab is shown only while it has
        // entries.
        if (contactAdapter == null) {
            contactAdapter = new ContactsAdapter(getActivity());
        }
        if (contactAdapter.getCount() > 0) {
            addressBookTab.setVisibility(View.VISIBLE);
        } else {
            addressBookTab.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // An event is handled only when its data is null or is this fragment; any other target is
        // logged and dropped.
        if (event.getData() == null || event.getData().equals(this)) {

        } else {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch (event.getMessage()) {
            case MSG_CREATE_GROUP:
                addressBookFragment.openChat();
                break;
            case MSG_UPDAE_CONVERSATION_INFO:
                refresh();
                break;
            default:
                LogHelper.logError("unknow: " + event.getMessage());
                break;
        }

    }
}
