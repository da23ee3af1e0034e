/*
 * Edits one parameter set for a device across four tab panels (device, media, network, system).
 * The parameters come from the presenter, either at once or later through onParametersLoaded.
 * fillFields copies them into the widgets, and validateAndCollect checks the widgets and writes
 * them back into the same params object. After that, save passes the object to startSetParams and
 * export passes it to saveZfyParameters. Import replaces params with a stored template and refills
 * the widgets. A UDP-disconnect event closes the screen, and so does a five-second wait that ends
 * with no parameters.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.set;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.ZfyParameters;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.widget.MyNumberPicker;
import com.zenlalio.mrec.ui.view.widget.ToggleButton;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetZfyParameterActivity extends BaseActivity implements View.OnClickListener, SetZfyParameterView{

    /**
     * The single object shared by fillFields (which reads it) and validateAndCollect (which writes
     * into it). It is null until the presenter supplies it, and import replaces it.
     */
    private ZfyParameters params;

    /**
     * Read from presenter.getZfyState whenever parameters arrive. A value of 0 makes
     * validateAndCollect refuse some resolution choices.
     */
    private int deviceModel = 0;

    private EditText
        devPwdEdit,
        platformIpEdit, platformPortEdit, platformUserEdit,
        ftpIpEdit, ftpPwdEdit, ftpUserEdit, ftpPortEdit, ftpHttpPortEdit,
        locFreqEdit;

    private ToggleButton infraredToggle, indicatorToggle, devTimeToggle;
    private Spinner videoResSpinner
            , snapResSpinner, snapTimeSpinner
            , videoQualitySpinner
            , snapShotSpinner
            , fbuttonSpinner
            , videoTimeSpinner, postRecSpinner
    ;

    private ToggleButton preRecToggle;
    /** 对讲分辨率*/
    private MyNumberPicker talkResPicker;
    private MyNumberPicker talkBitPicker;
    /**
     * Hold the current talk picker choice apart from params, because the pickers only show labels.
     * validateAndCollect copies both into params.
     */
    private int netTransRes;
    private String netTransBit;

    private EditText
    apnEdit, apnUserEdit, apnPwdEdit, apnNameEdit ,apnServerEdit, apnPortEdit, apnProxyEdit,
            apnMccEdit, apnMncEdit;
    private Spinner apnIdentitySpinner;
    private ToggleButton apnToggle;

    SetZfyParameterPresenter<SetZfyParameterView> presenter;

    private ImageView zfySetIcon;
    /**
     * Built on first use and set back to null on dismiss, so each opening inflates a fresh menu.
     */
    private PopupWindow popupWindow;
    /** 基本设置、媒体设置、网络设置、系统管理*/
    private LinearLayout deviceLayout, mediaLayout, networkLayout, systemLayout;
    private TabLayout tabLayout;
    /**
     * Position of the selected tab, 0 to 3. It follows the order of tabTitles and the panel order
     * in updateTabVisibility.
     */
    private int tabIndex = 0;
    private int[] tabTitles = new int[] {
            R.string.device, R.string.media, R.string.net, R.string.system
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_setzfy, R.color.main_blue, R.color.white, false, false);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new SetZfyParameterPresenter<>();
        presenter.attachView(this);
        // Views are bound before params is read, because both the timeout runnable (through
        // tabLayout) and fillFields need them.
        initView(null);
        onRegisterListener();

        params = presenter.getCurrentZfyParameters();
        if(params == null){
            DialogHelper.showProgress(this, getString(R.string.params_obtain));
            // If onParametersLoaded has not stored parameters within 5000 ms, the progress dialog
            // closes, a failure toast shows, and the screen finishes.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A non-null params set in the meantime cancels the close. The isFinishing
                    // check skips a screen that is already closing.
                    if (params == null){
                        if (!isFinishing()){
                            DialogHelper.dismissProgress();
                            ToastHelper.showToastRes(R.string.zfy_param_get_fail);
                            finish();
                        }
                    }
                }
            }, 5000);
            // fillFields is skipped here, and onParametersLoaded fills the fields later.
            return;
        }
        deviceModel = presenter.getZfyState();
        fillFields();
    }


    @Override
    public void initView(View view) {
        tabLayout = (TabLayout)findViewById(R.id.fs_top_tab);

        // Tabs are added in tabTitles order, so tab position equals tabIndex.
        for (int i = 0; i < tabTitles.length; i ++){
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        zfySetIcon = (ImageView) findViewById(R.id.zfyset_iv);

        deviceLayout = (LinearLayout) findViewById(R.id.ll_dev);
        devPwdEdit = (EditText) findViewById(R.id.devpwd_et);

        mediaLayout = (LinearLayout) findViewById(R.id.ll_media);
        videoResSpinner = (Spinner) findViewById(R.id.vidres_sp);
        postRecSpinner = (Spinner) findViewById(R.id.postrec_sp);
        videoTimeSpinner = (Spinner) findViewById(R.id.videoptime_sp);
        videoQualitySpinner = (Spinner) findViewById(R.id.vidquality_sp);
        snapResSpinner = (Spinner) findViewById(R.id.snapres_sp);
        snapShotSpinner = (Spinner) findViewById(R.id.snapshot_sp);
        snapTimeSpinner = (Spinner) findViewById(R.id.snaptime_sp);

        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        platformIpEdit = (EditText) findViewById(R.id.platformip_et);
        platformPortEdit = (EditText) findViewById(R.id.platformport_et);
        platformUserEdit = (EditText) findViewById(R.id.platformuser_et);
        ftpIpEdit = (EditText) findViewById(R.id.ftpip_et);
        ftpPortEdit = (EditText) findViewById(R.id.ftpport_et);
        ftpPwdEdit = (EditText) findViewById(R.id.ftppwd_et);
        ftpUserEdit = (EditText) findViewById(R.id.ftpuser_et);
        ftpHttpPortEdit = (EditText) findViewById(R.id.ftphttp_et);
        locFreqEdit = (EditText) findViewById(R.id.locfreq_et);
        fbuttonSpinner = (Spinner) findViewById(R.id.fbutton_sp);
        infraredToggle = (ToggleButton) findViewById(R.id.infrared_tb);
        indicatorToggle = (ToggleButton) findViewById(R.id.indicator_tb);
        devTimeToggle = (ToggleButton) findViewById(R.id.devtime_tb);
        preRecToggle = (ToggleButton) findViewById(R.id.prerec_tb);
        // fillFields looks these two pickers up again before configuring them.
        talkResPicker = findViewById(R.id.talk_res_pk);
        talkBitPicker = findViewById(R.id.talk_bit_pk);

        systemLayout = (LinearLayout) findViewById(R.id.ll_system);
        apnToggle = (ToggleButton) findViewById(R.id.apn_tb);
        apnEdit = (EditText) findViewById(R.id.apn_et);

        apnNameEdit =  (EditText) findViewById(R.id.apn_name_et);
        apnProxyEdit = (EditText) findViewById(R.id.apn_proxy_et);
        apnPortEdit = (EditText) findViewById(R.id.apn_port_et);
        apnIdentitySpinner = (Spinner) findViewById(R.id.apn_identity_sp);
        apnMccEdit = (EditText) findViewById(R.id.apn_mcc_et);
        apnMncEdit = (EditText) findViewById(R.id.apn_mnc_et);
        apnPwdEdit = (EditText) findViewById(R.id.apn_pwd_et);
        apnUserEdit = (EditText) findViewById(R.id.apn_user_et);
        apnServerEdit = (EditText) findViewById(R.id.apn_server_et);

        // The APN detail block starts collapsed. The listener below keeps its visibility tied to
        // the switch.
        apnToggle.setState(false);
        findViewById(R.id.ll_apn_content).setVisibility(View.GONE);
        apnToggle.setStateChangeListener(new ToggleButton.StateChangeListener() {
            @Override
            public void onStateChanged(boolean checked) {
                findViewById(R.id.ll_apn_content).setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        // Shows the panel for tab 0 before any selection event fires.
        updateTabVisibility();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                updateTabVisibility();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onRegisterListener() {
        zfySetIcon.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.export_btn).setOnClickListener(this);
        findViewById(R.id.import_btn).setOnClickListener(this);
    }

    /**
     * Rebuilds the bitrate picker for one talk resolution label and selects bitIndex. Its listener
     * keeps netTransBit set to the label the user picks.
     */
    private void setupTalkBitPicker(String resolution, int bitIndex){
        final String[] values = presenter.getBitrateArray(resolution, this);
        // Clearing the old labels before changing the range keeps the picker from pairing one
        // resolution's labels with another's range.
        talkBitPicker.setDisplayedValues(null);
        talkBitPicker.setMaxValue(values.length-1);
        talkBitPicker.setDisplayedValues(values);
        // bitIndex must lie between 0 and values.length-1 for this resolution.
        talkBitPicker.setValue(bitIndex);
        talkBitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The listener captures this call's values array, and the next resolution change
                // replaces it.
                netTransBit = values[newVal];
            }
        });
    }

    private void updateTabVisibility(){
        // Exactly one panel is visible. For example, tabIndex 2 shows only networkLayout.
        deviceLayout.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
        mediaLayout.setVisibility(tabIndex == 1 ? View.VISIBLE :  View.GONE);
        networkLayout.setVisibility(tabIndex == 2 ? View.VISIBLE :  View.GONE);
        systemLayout.setVisibility(tabIndex == 3 ? View.VISIBLE :  View.GONE);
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
    public void onEventbus(final MessageEvent event) {
        // Events meant for another receiver are dropped. Events with null data or this activity as
        // data go on to the switch.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch (event.getMessage()) {
            case MSG_ZFY_UDP_DISCONNECT:
                LogHelper.logError("disconnect finish");
                // Skips finish when the screen is already closing.
                if (!isFinishing()){
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onParametersLoaded(ZfyParameters params) {
        // Stored even when null, which leaves the five-second timer to close the screen.
        this.params = params;
        // The progress dialog closes before the null check, so a null result only ends the wait.
        DialogHelper.dismissProgress();
        if (null == params){
            return;
        }
        if (isFinishing()){
            return;
        }
        // The model is refreshed with each parameter set, because validateAndCollect checks it.
        deviceModel = presenter.getZfyState();
        fillFields();
    }

    @Override
    public void onSetResult(boolean suc, int stateCode) {
        // On failure, a stateCode of 0 always gives the generic message. Any other code gives the
        // APN message if the APN switch is on, and the generic one if it is off.
        if (suc){
            ToastHelper.showToastRes(R.string.set_ok);
        }else{
            if (stateCode == 0){
                ToastHelper.showToastRes(R.string.set_fail);
            }else{
                ToastHelper.showToastRes(apnToggle.getState() ? R.string.set_fail_apn : R.string.set_fail);
            }
        }
    }

    /**
     * Copies every value in params into its widget and rebuilds both talk pickers. Onboarding,
     * onParametersLoaded and import all call it, and params must be non-null.
     */
    private void fillFields() {
        // device
        devPwdEdit.setText(params.getPlaybackPwd());

        // media
        videoResSpinner.setSelection(presenter.getVideoResolutionIndex(this, params.getVideoRes()), true);
        // These spinners take the stored number directly as a position. The resolution and
        // frame-rate spinners go through presenter lookups instead.
        videoQualitySpinner.setSelection(params.getVideoQuality(), true);
        videoTimeSpinner.setSelection(params.getVidPtime(), true);
        postRecSpinner.setSelection(params.getPostRec(), true);
        // Stored flags count as on when greater than 0, and validateAndCollect writes them back as
        // 1 or 0.
        preRecToggle.setState(params.getPreRec() > 0);
        snapResSpinner.setSelection(presenter.getSnapResolutionIndex(this, params.getSnapRes()), true);
        snapShotSpinner.setSelection(params.getSnapShot(), true);
        snapTimeSpinner.setSelection(params.getSnapShotTime(), true);

        // network
        platformIpEdit.setText(params.getServerIP());
        // Numeric values are shown as decimal text. validateAndCollect parses them back with
        // Integer.valueOf.
        platformPortEdit.setText(params.getServerPort() + "");
        platformUserEdit.setText(params.getUser());
        ftpIpEdit.setText(params.getFtpIp());
        ftpPwdEdit.setText(params.getFtpPwd());
        ftpUserEdit.setText(params.getFtpUser());
        ftpPortEdit.setText(params.getFtpPort() + "");
        ftpHttpPortEdit.setText(params.getFtpHttpPort() + "");
        fbuttonSpinner.setSelection(presenter.getFrameRateIndex(this, params.getFbutton()), true);
        indicatorToggle.setState(params.getIndicatorLight() > 0);
        infraredToggle.setState(params.getInfraredAuto() > 0);
        locFreqEdit.setText(params.getLocationFreq() + "");

        talkResPicker = (MyNumberPicker) findViewById(R.id.talk_res_pk);
        talkBitPicker = (MyNumberPicker) findViewById(R.id.talk_bit_pk);
        final String[] values = getResources().getStringArray(R.array.talk_resolution);
        // The labels are set before the range, and the range is sized from the label array, so
        // every index has a label.
        talkResPicker.setDisplayedValues(values);
        talkResPicker.setMinValue(0);
        talkResPicker.setMaxValue(values.length-1);

        // The bitrate index is looked up within the list for resIndex, so resIndex has to be found
        // first.
        int resIndex = presenter.getTalkResolutionIndex(this, params.getNetTransRes());
        int bitIndex = presenter.getBitrateIndex(this, resIndex, params.getNetTransBit());
        talkResPicker.setValue(resIndex);
        // Seeded from params so that saving without touching the pickers writes back the same talk
        // values.
        netTransRes = params.getNetTransRes();
        netTransBit = params.getNetTransBit();

        talkBitPicker.setDisplayedValues(null);
        talkBitPicker.setMinValue(0);
        // Passes the label at resIndex, which is the same label shown by the resolution picker.
        setupTalkBitPicker(values[resIndex], bitIndex);

        talkResPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
               // Example: moving the resolution picker from 1 to 2 stores getTalkIndexReverse(2),
               // rebuilds the bitrates for values[2] at index 0, and stores that first bitrate
               // label.
               netTransRes = presenter.getTalkIndexReverse(newVal);
               setupTalkBitPicker(values[newVal], 0);
               netTransBit = talkBitPicker.getDisplayedValues()[talkBitPicker.getValue()];
            }
        });

        // system
        apnEdit.setText(params.getApn());
        apnNameEdit.setText(params.getApnName());
        apnServerEdit.setText(params.getApnServer());
        apnPortEdit.setText(params.getApnPort());
        apnUserEdit.setText(params.getApnUser());
        apnMncEdit.setText(params.getApnMnc());
        apnMccEdit.setText(params.getApnMcc());
        apnPwdEdit.setText(params.getApnPwd());
        apnProxyEdit.setText(params.getApnProxy());

        try{
            // Integer.valueOf throws on null or non-digit text, and that sends control to the
            // catch.
            apnIdentitySpinner.setSelection(Integer.valueOf(params.getApnIdentityType()), true);
        }catch (Exception e){
            // fall back to the first identity type
            apnIdentitySpinner.setSelection(0, true);
        }

        // The APN switch is turned off after every fill. A save without switching it back on
        // clears apn and apnName in validateAndCollect.
        apnToggle.setState(false);
    }

    @Override
    public void onClick(View v) {
        // The popup items and the toolbar buttons share cases, so both routes do the same work.
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;

            case R.id.zfyset_iv:
                showPopupMenu();
                break;

            /**
             * 导出
             */
            case R.id.zfy_export:
            case R.id.export_btn:
                dismissPopupMenu();
                // Export writes params only after validation has copied the widgets into it.
                // Failed validation has already shown its own toast.
                if (validateAndCollect()){
                    boolean suc = presenter.saveZfyParameters(params);
                    ToastHelper.showToastRes(suc ? R.string.export_template_suc : R.string.export_template_fail);
                }
                break;

            /**
             * 导入
             */
            case R.id.zfy_import:
            case R.id.import_btn:
                dismissPopupMenu();
                // A null result means there is no template to import, and the current fields stay
                // as they are.
                ZfyParameters newParams = presenter.loadZfyParameters();
                if (null == newParams){
                    ToastHelper.showToastRes(R.string.cannot_find_template);
                    return;
                }
                // The template replaces the loaded parameters entirely, and the widgets are
                // refilled from it.
                params = newParams;
                fillFields();
                ToastHelper.showToastRes(R.string.import_template_suc);
                break;

            /** 保存设置参数*/
            case R.id.zfy_save:
            case R.id.save_btn:
                dismissPopupMenu();
                if (validateAndCollect()){
                    // The device-time switch travels as its own argument and is never stored in
                    // params.
                    presenter.startSetParams(params, devTimeToggle.getState());
                }
                break;
        }
    }



    /***********************************************************************************************************************************************
     *                                                                                                                                          *
     *                                                                                                                                          *
     *                                                                    UI 增强                                                               *
     *                                                                                                                                          *
     *                                                                                                                                          *
     ***********************************************************************************************************************************************/

    private void showPopupMenu(){
        // The menu is inflated only when none exists, because dismissPopupMenu discards the
        // previous one.
        if (null == popupWindow){
            View view = View.inflate(this, R.layout.setzfy_pop, null);
            // The menu has a fixed size of 80 by 124 dp, converted to pixels for this screen.
            popupWindow = new PopupWindow(view, ScreenUtils.dpToPx(this, 80), ScreenUtils.dpToPx(this, 124));
            popupWindow.setContentView(view);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable goes with setOutsideTouchable, so that a touch outside the
            // menu dismisses it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            view.findViewById(R.id.zfy_export).setOnClickListener(this);
            view.findViewById(R.id.zfy_save).setOnClickListener(this);
            view.findViewById(R.id.zfy_import).setOnClickListener(this);
        }
        popupWindow.showAsDropDown(zfySetIcon);
    }

    private void dismissPopupMenu(){
        // Setting the field to null makes the next showPopupMenu build a new window.
        if (null != popupWindow){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * @return should continue to process
     */
    private boolean validateAndCollect(){
        // validate apn
        String apn = apnEdit.getText().toString().trim();
        String name = apnNameEdit.getText().toString().trim();
        String mcc = apnMccEdit.getText().toString().trim();
        String mnc = apnMncEdit.getText().toString().trim();

        // Applies only while the APN switch is on. APN, name, MCC and MNC must be non-empty, the
        // MCC exactly 3 characters and the MNC at least 2. For example, an MCC of "4601" or an MNC
        // of "0" is rejected.
        if ( apnToggle.getState()
             && (StringUtils.isEmpty(apn)
                || StringUtils.isEmpty(name)
                || StringUtils.isEmpty(mcc)
                || StringUtils.isEmpty(mnc)
                    || (mcc != null && mcc.length() != 3)
                    || (mnc != null && mnc.length() < 2))
                ){
            ToastHelper.showToastRes(R.string.please_set_apn);
            return false;
        }

        String dPwd = devPwdEdit.getText().toString().trim();
        String pIp = platformIpEdit.getText().toString().trim();
        String pPort = platformPortEdit.getText().toString().trim();
        String pUser = platformUserEdit.getText().toString().trim();
        String tIp = ftpIpEdit.getText().toString().trim();
        String tPort = ftpPortEdit.getText().toString().trim();
        String tUser = ftpUserEdit.getText().toString().trim();
        String tPwd = ftpPwdEdit.getText().toString().trim();
        String tHttpPort = ftpHttpPortEdit.getText().toString().trim();
        String lFreq = locFreqEdit.getText().toString().trim();

        // All ten text fields must be non-empty after trimming. The first empty field stops the
        // method before anything is written to params.
        if (dPwd.isEmpty() || pIp.isEmpty() || pPort.isEmpty() || pUser.isEmpty()
                || tIp.isEmpty() || tPort.isEmpty() || tUser.isEmpty()
                || tPwd.isEmpty() || tHttpPort.isEmpty() || lFreq.isEmpty()){
            ToastHelper.showToastRes(R.string.params_incomplete);
            return false;
        }


        String platformServer = pIp;
        String ftpIp = tIp;
        LogHelper.logError(platformServer + ":" + ftpIp);
        // Both the platform address and the FTP address must pass StringUtils.isIpValid.
        if (!StringUtils.isIpValid(platformServer) || !StringUtils.isIpValid(ftpIp)){
            ToastHelper.showToastRes(R.string.params_ip_err);
            return false;
        }

        // 型号 0 不支持 2K 分辨率
        if (deviceModel == 0 && (videoResSpinner.getSelectedItemPosition() <= 1 || netTransRes >= 6)){
            ToastHelper.showToastRes(R.string.device_isnot_support_2k);
            return false;
        }
        // collect
        params.setFbutton(fbuttonSpinner.getSelectedItemPosition());
        params.setIndicatorLight(indicatorToggle.getState() ? 1 : 0);
        params.setInfraredAuto(infraredToggle.getState() ? 1 : 0);
        // device
        params.setPlaybackPwd(dPwd );
        // network
        params.setFtpHttpPort(Integer.valueOf(tHttpPort));
        params.setFtpIp(tIp );
        params.setFtpPort(Integer.valueOf(tPort));
        params.setFtpUser(tUser );
        params.setFtpPwd( tPwd);
        params.setServerIP(platformServer);
        params.setServerPort(Integer.valueOf(pPort));
        params.setUser(pUser);
        params.setLocationFreq(Integer.valueOf(lFreq));
        params.setNetTransRes(netTransRes);
        params.setNetTransBit(netTransBit);
        // video
        params.setVideoRes(presenter.getTalkIndex(videoResSpinner.getSelectedItemPosition()));
        params.setVideoQuality(videoQualitySpinner.getSelectedItemPosition());
        params.setVidPtime(videoTimeSpinner.getSelectedItemPosition());
        params.setPreRec(preRecToggle.getState() ? 1 : 0);
        params.setPostRec(postRecSpinner.getSelectedItemPosition());
        params.setSnapRes(presenter.getIdentity(snapResSpinner.getSelectedItemPosition()));
        params.setSnapShot(snapShotSpinner.getSelectedItemPosition());
        params.setSnapShotTime(snapTimeSpinner.getSelectedItemPosition());

        // Only an enabled APN copies its fields. Otherwise apn and apnName are blanked, and the
        // other APN fields keep their earlier values.
        if (apnToggle.getState()){
            // apn
            params.setApnName(name);
            params.setApn(apn);
            params.setApnIdentityType(""+apnIdentitySpinner.getSelectedItemPosition());
            params.setApnMcc(mcc);
            params.setApnMnc(mnc);
            params.setApnServer(apnServerEdit.getText().toString().trim());
            params.setApnPort(apnPortEdit.getText().toString().trim());
            params.setApnUser(apnUserEdit.getText().toString().trim());
            params.setApnPwd(apnPwdEdit.getText().toString().trim());
            params.setApnProxy(apnProxyEdit.getText().toString().trim());

        }else {
            // apn 未开启，则强制为无效
            params.setApn("");
            params.setApnName("");
        }

        return true;
    }
}
