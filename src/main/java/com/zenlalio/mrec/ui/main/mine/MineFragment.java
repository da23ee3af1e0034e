/*
 * Builds the account tab, which shows the signed-in user's avatar, display name, phone number,
 * admin badge and app version, and sends taps on its rows and buttons to other screens or to
 * confirmation dialogs. onCreateView attaches a MinePresenter, registers with the default
 * EventBus, binds the views and then wires the click listeners. onDestroyView undoes the
 * attachment and the registration. Display data comes from the presenter's stored login parameters
 * and from ContactsStore, where the contact whose mobile equals the username supplies the shown
 * full name. An upgrade flag from UpgradeVersion is checked when the views are bound and again on
 * an upgrade-info event; it reveals a new-version marker that changes what the version row does.
 */
package com.zenlalio.mrec.ui.main.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.entity.UpgradeVersion;
import com.zenlalio.mrec.comm.transfer.UpgradeManager;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.main.mine.contact.ContactUsActivity;
import com.zenlalio.mrec.ui.main.mine.feedback.UserFeedbackActivity;
import com.zenlalio.mrec.ui.main.mine.help.HelpActivity;
import com.zenlalio.mrec.ui.main.mine.info.MineInfoActivity;
import com.zenlalio.mrec.ui.main.mine.set.MineSetActivity;
import com.zenlalio.mrec.ui.main.mine.version.MineVersionActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.AppUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener, MineView {


    /**
     * Created lazily in onCreateView, so a rebuilt view reuses the same presenter instance. It is
     * attached to this fragment only while the view exists.
     */
    MinePresenter<MineView> presenter;

    /**
     * Holds the loaded avatar. userAvatarText is the placeholder shown in its place. Whichever of
     * the two is visible decides how onHiddenChanged displays the SIP login state.
     */
    private ImageView userIcon = null;
    private TextView userAvatarText = null;
    private TextView usernameText = null;
    private TextView phoneText = null;
    private TextView logoutButton = null;
    private TextView exitButton = null;
    private TextView currentVersionText = null;
    /**
     * Made visible only when UpgradeVersion reports a version newer than the running one. That
     * visibility later switches the version row between an upgrade dialog and the version screen.
     */
    private TextView newVersionText = null;
    private RelativeLayout settingsLayout = null;
    private RelativeLayout feedbackLayout = null;
    private RelativeLayout versionLayout = null;
    private RelativeLayout myInfoLayout = null;
    private RelativeLayout contactUsLayout = null;
    private RelativeLayout helpLayout = null;
    private RelativeLayout shareAppLayout = null;


    /**
     * Attaches an empty arguments bundle; nothing in the fragment reads arguments.
     */
    public static MineFragment newInstance() {

        Bundle args = new Bundle();

        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The presenter must exist and be attached before bindViews runs, because bindViews
        // queries it for login state, the username and the avatar.
        if (presenter == null) {
            presenter = new MinePresenter<>();
        }
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter.attachView(this);
        onInit();
        // bindViews must run before onPrepare. onPrepare attaches listeners to the fields
        // bindViews fills and skips any field that is still null.
        bindViews(view);
        onPrepare();
        return view;
    }

    @SuppressLint("WrongConstant")
    public void bindViews(View view) {
        userIcon = (ImageView) view.findViewById(R.id.user_iv);
        userAvatarText = (TextView) view.findViewById(R.id.user_tv);
        usernameText = (TextView) view.findViewById(R.id.username_tv);
        phoneText = (TextView) view.findViewById(R.id.phone_tv);
        logoutButton = (TextView) view.findViewById(R.id.logoutBtn);
        exitButton = (TextView) view.findViewById(R.id.exitBtn);
        newVersionText = (TextView) view.findViewById(R.id.newVersion_tv);
        currentVersionText = (TextView) view.findViewById(R.id.cur_version_tv);
        settingsLayout = (RelativeLayout) view.findViewById(R.id.user_set_rl);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.user_feedback_rl);
        versionLayout = (RelativeLayout) view.findViewById(R.id.user_version_rl);
        myInfoLayout = (RelativeLayout) view.findViewById(R.id.myinfo_rl);
        contactUsLayout = (RelativeLayout) view.findViewById(R.id.contact_us_rl);
        helpLayout = (RelativeLayout) view.findViewById(R.id.help_rl);
        shareAppLayout = (RelativeLayout) view.findViewById(R.id.share_app_rl);

        // The avatar image is tried only for a user the presenter counts as third-party. When an
        // avatar request starts, the text placeholder is made invisible, not gone, so it still
        // keeps its space in the layout. In every other case the image view is removed.
        if (presenter.isThirdPartyUser()) {
            if (!presenter.loadUserAvatar(getBaseActivity(), userIcon)) {
                userIcon.setVisibility(View.GONE);
            } else {
                userIcon.setVisibility(View.VISIBLE);
                userAvatarText.setVisibility(View.INVISIBLE);
            }
        } else {
            userIcon.setVisibility(View.GONE);
        }

        // The first contact whose mobile equals the username supplies the full name. If no contact
        // matches, the text from the layout stays.
        for (ContactsBean.DataBeanX.DataBean contactsBeanX : ContactsStore.getInstance().contacts) {

            if (contactsBeanX.getUser_mobile()!=null && presenter.getUsername()!=null  && contactsBeanX.getUser_mobile().equals(presenter.getUsername())){
                usernameText.setText(contactsBeanX.getFull_name());
                break;
            }
        }

        if (presenter.isAdmin()) {
            // set admin icon
            Resources resources = getResources();
            Resources.Theme theme = getActivity().getTheme();
            Drawable drawable = VectorDrawableCompat.create(resources, R.drawable.admin, theme);
            // setCompoundDrawables does not size the drawable, so the bounds are set here to its
            // intrinsic size; without them the badge would not appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            usernameText.setCompoundDrawables(null, null, drawable, null);
        }
        phoneText.setText(presenter.getUsername());

        String curVersion = AppUtils.getVersionName(getActivity());
        // The version label is prefixed with "V", so a version name of 2.1.0 shows as V2.1.0.
        if (currentVersionText != null) {
            currentVersionText.setText("V" + curVersion);
        }
        // an upgrade found before this tab was built
        if (UpgradeVersion.getInstance().checkVersion(curVersion)) {
            newVersionText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onInit() {

    }

    /**
     * Runs on every hide or show, whatever the value of hidden. The visible view decides the
     * display. With the placeholder visible, its background becomes the online or offline account
     * drawable. With the image visible, its alpha becomes 1 when logged in over SIP and 0.2
     * otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (userAvatarText.getVisibility() == View.VISIBLE) {
            Resources resources = getContext().getResources();
            Resources.Theme theme = getContext().getTheme();

            Drawable drawable = VectorDrawableCompat.create(resources, SystemUtils.isSipLogin() ? R.drawable.account_online : R.drawable.account, theme);
            userAvatarText.setBackground(drawable);
        } else {
            if (SystemUtils.isSipLogin()) {
                userIcon.setAlpha(1f);
            } else {
                userIcon.setAlpha(0.2f);
            }
        }

        // The display name is looked up again so that contact data that changed while the tab was
        // hidden is shown.
        for (ContactsBean.DataBeanX.DataBean contactsBeanX : ContactsStore.getInstance().contacts) {

            if (contactsBeanX.getUser_mobile()!=null && presenter.getUsername()!=null  && contactsBeanX.getUser_mobile().equals(presenter.getUsername())){
                usernameText.setText(contactsBeanX.getFull_name());
                break;
            }
        }
    }

    @Override
    public void onPrepare() {
        // Each listener goes on only if its view was found in the layout, so a layout without one
        // of these ids still works.
        if (logoutButton != null) {
            logoutButton.setOnClickListener(this);
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(this);
        }
        if (settingsLayout != null) {
            settingsLayout.setOnClickListener(this);
        }
        if (feedbackLayout != null) {
            feedbackLayout.setOnClickListener(this);
        }
        if (versionLayout != null) {
            versionLayout.setOnClickListener(this);
        }
        if (myInfoLayout != null) {
            myInfoLayout.setOnClickListener(this);
        }
        if (contactUsLayout != null) {
            contactUsLayout.setOnClickListener(this);
        }
        if (helpLayout != null) {
            helpLayout.setOnClickListener(this);
        }
        if (shareAppLayout != null) {
            shareAppLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews(View view) {
        setTitleMode(0);
        setTitle(R.string.mine);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter and unregisters from EventBus before the view is torn down, so
        // that no event or presenter call reaches views that are being destroyed.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Each id is one of the views given this listener
        // in onPrepare.
        switch (v.getId()) {
            case R.id.contact_us_rl:
                startActivity(ContactUsActivity.newIntent(getBaseActivity()));
                break;
            case R.id.exitBtn:
                DialogHelper.showAskDefault(getBaseActivity(), getString(R.string.Are_you_sure_you_want_to_exit_the_application), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // On confirmation, an exit message is posted and then the host activity is
                        // finished.
                        EventPoster.post(this, EventbusMessage.MSG_EXIT,null);
                        getBaseActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
                break;
            case R.id.help_rl:
                startActivity(HelpActivity.newIntent(getBaseActivity()));
                break;
            case R.id.logoutBtn:
                DialogHelper.showAskDefault(getBaseActivity(), getString(R.string.Are_you_sure_you_want_to_switch_accounts), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Clears the stored login first, so the login screen opened next does not
                        // find the old credentials. After that it posts the exit message, opens
                        // the login screen and finishes this activity.
                        presenter.logout();
                        EventPoster.post(this, EventbusMessage.MSG_EXIT,null);
                        Intent intent = LoginActivity.newIntent(getBaseActivity());
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
                break;
            case R.id.myinfo_rl:
                // Request code 1001 is the one onActivityResult checks to refresh the name and the
                // avatar.
                startActivityForResult(MineInfoActivity.newIntent(getBaseActivity()),1001);

                break;
            case R.id.share_app_rl:
                String filePath = presenter.createShareImage();
                // A null path means the presenter failed to build or write the image; in that case
                // nothing is shared.
                if (filePath == null) {
                    break;
                }

                ArrayList<String> list = new ArrayList<>();
                // A path that starts with /sdcard is rewritten against the absolute external
                // storage directory before it is shared. Any other path is used unchanged.
                if (filePath.startsWith("/sdcard/")) {
                    list.add(filePath.replace("/sdcard",Environment.getExternalStorageDirectory().getAbsolutePath()));
                }else{
                    list.add(filePath);
                }
                shareImage(list);

                break;
            case R.id.user_feedback_rl:
                // Returning here has the same effect as a break: no feedback screen opens without
                // a network, and a toast explains why.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastHelper.showToastRes(R.string.net_error);
                    return;
                }
                Intent intent = UserFeedbackActivity.newIntent(getBaseActivity());
                startActivity(intent);
                // 反馈意见
                break;
            case R.id.user_set_rl:
                Intent newIntent = MineSetActivity.newIntent(getBaseActivity());
                startActivity(newIntent);
                break;
            case R.id.user_version_rl:
                // With an upgrade pending, the row offers the download in a dialog and returns
                // without opening the version screen. Otherwise it opens the version screen.
                if (newVersionText.getVisibility() == View.VISIBLE) {
                    // The dialog text stacks the new-version tip, the update-content label and the
                    // upgrade notes from UpgradeVersion, one per line.
                    String upgradeString = getString(R.string.new_version_tip) + "\n" + getString(R.string.update_content) + "\n" + UpgradeVersion.getInstance().mCnContent;
                    DialogHelper.showAskDefault(getBaseActivity(), upgradeString, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // The progress dialog is shown first, then UpgradeManager starts the
                            // APK download.
                            DialogHelper.showProgress(getActivity(), getString(R.string.start_download));
                            UpgradeManager.getInstance(getBaseActivity()).downloadApk();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    return;
                }
                Intent startIntent = MineVersionActivity.newIntent(getBaseActivity());
                startActivity(startIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 is handled, and resultCode is not checked, so the refresh runs however
        // the info screen closed. If no avatar request starts, the avatar views keep their current
        // visibility.
        if (requestCode == 1001) {
            for (ContactsBean.DataBeanX.DataBean contactsBeanX : ContactsStore.getInstance().contacts) {

                if (contactsBeanX.getUser_mobile()!=null && presenter.getUsername()!=null  && contactsBeanX.getUser_mobile().equals(presenter.getUsername())){
                    usernameText.setText(contactsBeanX.getFull_name());
                    break;
                }
            }
            if (presenter.loadUserAvatar(getContext(), userIcon)) {
                userIcon.setVisibility(View.VISIBLE);
                userAvatarText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events whose data is another object are dropped. Events with null data count as
        // broadcasts, and events whose data is this fragment are for it.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch (event.getMessage()) {
            case MSG_VERSION_UPGRADE_INFO:
                String version = AppUtils.getVersionName(getActivity());
                LogHelper.logError("version: " + version);
                // Compares the running version again when upgrade info arrives. It can only reveal
                // the marker, never hide it.
                if (UpgradeVersion.getInstance().checkVersion(version)) {
                    if (newVersionText != null) {
                        newVersionText.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                // Any other message is logged and ignored.
                LogHelper.logError("unknow: " + event.getMessage());
                break;
        }
    }

    public void shareImage(ArrayList<String> photoPaths) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Only the first path in the list is shared. It is sent as a file Uri under the standard
        // stream extra, with a generic image type.
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(photoPaths.get(0))));
        startActivity(intent);
    }

}
