/*
 * Shows the user's unit: its customer id, a contact tree from ContactsStore and several actions.
 * These are inviting members by sharing a generated QR image, opening the QR code screen, managing
 * the unit for admins, and a not-certified item that only shows a not-supported dialog. initView
 * and onActivityResult both build the same adapter list: a copy of the stored contacts without the
 * entry matching the customer id, plus one blank entry. Both also set the apply-info icon from the
 * pending apply groups. The presenter supplies the share URL, the saved image path and the admin
 * check.
 */
package com.zenlalio.mrec.ui.main.workench.organization;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.info.myqrcode.MyQrcodeActivity;
import com.zenlalio.mrec.ui.main.workench.organization.apply.ApplyInfoActivity;
import com.zenlalio.mrec.ui.main.workench.organization.manager.ManagerUnitActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.adapter.ContactTreeAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrganizationActivity extends BaseActivity implements View.OnClickListener, OrganizationView, ContactTreeAdapter.ContactItemListener {

    OrganizationPresenter<OrganizationView> presenter;

    private RecyclerView recyclerView = null;
    private ContactTreeAdapter adapter = null;

    private TextView unitValueView = null;
    private TextView inviteMembersView = null;
    private ImageView qrcodeImageView = null;
    private TextView managerMembersView = null;
    private TextView notCertifiedView = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, OrganizationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_organization, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Created before initView, which calls presenter.isAdmin.
        presenter = new OrganizationPresenter<>();
        presenter.attachView(this);

        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void initView(View convertView) {
        super.initView(convertView);
        setTitleStyle(3);
        setTitleRes(R.string.my_unit);
        LogHelper.logError("Constants.getApplyList().size(): " + Constants.getApplyGroups().size());
        // The icon shows whether any apply groups are pending. The later call with 0 and a
        // listener attaches the click that opens ApplyInfoActivity with request code 1009.
        if (Constants.getApplyGroups().size() > 0) {
            setRightInfo(R.drawable.have_info_svg, null, null);
        } else {
            setRightInfo(R.drawable.info_svg, null, null);
        }
        setRightInfo(0, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ApplyInfoActivity.createIntent(OrganizationActivity.this);
                startActivityForResult(intent, 1009);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.organization_rv);

        unitValueView = (TextView) findViewById(R.id.unit_value_tv);
        inviteMembersView = (TextView) findViewById(R.id.invite_members_tv);
        qrcodeImageView = (ImageView) findViewById(R.id.qrcode_iv);

        managerMembersView = (TextView) findViewById(R.id.manager_members_tv);
        notCertifiedView = (TextView) findViewById(R.id.notCertified_tv);

        LogHelper.logError("mContactInfoList: " + ContactsStore.getInstance().contacts);
        // The adapter constructor declares IllegalAccessException; if it is thrown, the trace is
        // printed and the RecyclerView is left without an adapter.
        try {
            // A new list is filled so the removal and the appended blank entry do not change
            // ContactsStore's own list.
            ArrayList<ContactsBean.DataBeanX.DataBean> contactList = new ArrayList<>();
            if (null != ContactsStore.getInstance().contacts) {
                contactList.addAll(ContactsStore.getInstance().contacts);
            }
            // empty entry at the end acts as the "invite members" item
            contactList.add(new ContactsBean.DataBeanX.DataBean());
            // Removes the first entry that has a parent id and whose number equals the stored
            // customer id. Breaking right after the removal keeps the for-each loop from stepping
            // on over the changed list.
            for (ContactsBean.DataBeanX.DataBean contactInfo : contactList) {
                if (null != contactInfo.getParent_id() && null != contactInfo.getNumber() && contactInfo.getNumber().equals(ParamStore.getInstance().getParam().mCustomerId)) {
                    contactList.remove(contactInfo);
                    break;
                }
            }
            adapter = new ContactTreeAdapter(OrganizationActivity.this, contactList, 2, 0);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            ListDividerDecoration dividerDecoration = new ListDividerDecoration(this);
            recyclerView.addItemDecoration(dividerDecoration);
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
        }

        //init view value
        unitValueView.setText(ParamStore.getInstance().getParam().mCustomerId);
        // Non-admins never see the manager entry, so its click case runs only for admins.
        if (!presenter.isAdmin()) {
            managerMembersView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (inviteMembersView != null) {
            inviteMembersView.setOnClickListener(this);
        }

        if (qrcodeImageView != null) {
            qrcodeImageView.setOnClickListener(this);
        }

        if (managerMembersView != null) {
            managerMembersView.setOnClickListener(this);
        }

        if (notCertifiedView != null) {
            notCertifiedView.setClickable(true);
            notCertifiedView.setOnClickListener(this);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events aimed at another target are dropped; no message is acted on here.
        if (null != event.getData() && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

    @Override
    public void onItemClick2(View view, ContactsBean.DataBeanX.DataBean contactsBean) {

    }

    /**
     * An entry with neither full name nor name, such as the blank entry appended to the list, acts
     * as the invite item and fires the same click as the invite text.
     */
    @Override
    public void onItemLongClick(View view, ContactsBean.DataBeanX.DataBean contactsBean) {
        if (contactsBean.getFull_name() == null && contactsBean.getName() == null) {
            inviteMembersView.callOnClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_members_tv:
                ArrayList<String> imagePathList = new ArrayList<>();
                String imagePath = presenter.saveShareImage();
                // Paths under "/sdcard/" are rewritten to the external storage directory's
                // absolute path, so "/sdcard/app/share.jpg" becomes that directory followed by
                // "/app/share.jpg".
                imagePathList.add(imagePath.startsWith("/sdcard/") ? imagePath.replace("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath()) : imagePath);
                shareImage(imagePathList);
                break;
            case R.id.qrcode_iv:
                Intent intent = MyQrcodeActivity.newIntent(OrganizationActivity.this);
                intent.putExtra("data", presenter.buildShareUrl());
                startActivity(intent);
                break;
            case R.id.manager_members_tv:
                Intent mmm = ManagerUnitActivity.createIntent(this);
                String customerId = "";
                // Finds the same contact that initView removes from the list and passes its id
                // under "data", or an empty string when none matches, with request code 1010.
                for (ContactsBean.DataBeanX.DataBean contactsBean : ContactsStore.getInstance().contacts) {
                    if (null != contactsBean.getParent_id() && null != contactsBean.getNumber() && contactsBean.getNumber().equals(ParamStore.getInstance().getParam().mCustomerId)) {
                        customerId = contactsBean.getId();
                        break;
                    }
                }
                mmm.putExtra("data", customerId);
                startActivityForResult(mmm, 1010);
                break;
            case R.id.notCertified_tv:
                DialogHelper.showConfirm(this, this.getString(R.string.not_support_function), null);
                break;
            default:
                break;
        }
    }

    public void shareImage(ArrayList<String> imagePathList) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent mIntent = new Intent();
        mIntent.setType("image/*");
        // The intent is aimed at one fixed component of another app rather than offered through a
        // chooser. It carries only the first image path, as a file Uri.
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        mIntent.setComponent(componentName);
        File file = new File(imagePathList.get(0));
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(mIntent);
    }

    /**
     * Runs for every request code: whichever child screen returns, the apply-info icon and the
     * contact list are rebuilt the same way initView built them, and the existing adapter gets the
     * new list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constants.getApplyGroups().size() > 0) {
            setRightInfo(R.drawable.have_info_svg, null, null);
        } else {
            setRightInfo(R.drawable.info_svg, null, null);
        }
        try {
            ArrayList<ContactsBean.DataBeanX.DataBean> contactList = new ArrayList<>();
            if (null != ContactsStore.getInstance().contacts) {
                contactList.addAll(ContactsStore.getInstance().contacts);
            }
            contactList.add(new ContactsBean.DataBeanX.DataBean());
            for (ContactsBean.DataBeanX.DataBean contactInfo : contactList) {
                if (null != contactInfo.getParent_id() && null != contactInfo.getNumber() && contactInfo.getNumber().equals(ParamStore.getInstance().getParam().mCustomerId)) {
                    contactList.remove(contactInfo);
                    break;
                }
            }
            adapter.setContacts(contactList);
            adapter.notifyDataSetChanged();
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
        }
    }
}
