/*
 * Builds the workbench menu as rows of tagged tiles, chosen by the stored login identity, and
 * opens a screen for whichever tile is tapped. onCreateView attaches the presenter and registers
 * with EventBus. It then has onInit build the groups and a fresh WorkerAdapter, has
 * initRecyclerView bind that adapter, and has onPrepare make this fragment its click listener.
 * Each tile's tag holds its menu code as a decimal string, which onItemClick parses back to choose
 * the target activity. onDestroyView detaches the presenter and unregisters from EventBus, undoing
 * the setup from onCreateView.
 */
package com.zenlalio.mrec.ui.main.workench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.fragment.register.NewRegisterActivity;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.APPreviewActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.ClusterManagerActivity;
import com.zenlalio.mrec.ui.main.workench.dataonline.DataOnlineActivity;
import com.zenlalio.mrec.ui.main.workench.memo.MemoActivity;
import com.zenlalio.mrec.ui.main.workench.organization.OrganizationActivity;
import com.zenlalio.mrec.ui.main.workench.remarks.RemarksActivity;
import com.zenlalio.mrec.ui.main.workench.workclock.WorkClockActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.adapter.WorkerAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkenchFragment extends BaseFragment implements WorkenchView, WorkerAdapter.OnWorkerClickListener {
    /**
     * Created lazily in onCreateView and kept when the view is recreated; attached there and
     * detached in onDestroyView.
     */
    WorkenchPresenter<WorkenchView> presenter;
    private WorkerAdapter menuAdapter = null;
    /**
     * Reused list that onInit clears and refills before handing it to the adapter, so repeated
     * onInit calls do not stack duplicate rows.
     */
    private ArrayList<WorkerAdapter.WorkerGroup> menuGroups = new ArrayList<>();
    private RecyclerView recyclerView = null;
    /**
     * These codes serve both as tile tags (turned into strings) and as case labels in onItemClick;
     * final int fields with literal initializers are compile-time constants, which the switch
     * requires, so they must stay final and literal.
     */
    private final int menuCodeZero = 0;         // 集群入口对应
    private final int menuCodeOne = 1;
    private final int menuCodeTwo = 2;
    private final int menuCodeThree = 3;
    private final int menuCodeFour = 4;         // 备注
    private final int menuCodeFive = 5;         // 日程
    private final int menuCodeSix = 6;          // 上下班
    private final int menuCodeSeven = 7;        // 助理
    private final int menuCodeEight = 8;        // 我的单位
    private final int menuCodeNine = 9;         // 数据在线
    public WorkenchFragment (){

    }

    /**
     * The arguments Bundle is empty; nothing reads values from it.
     */
    public static WorkenchFragment newInstance() {
        Bundle args = new Bundle();
        WorkenchFragment fragment = new WorkenchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workench, container, false);
        // Reuses an existing presenter when the view is recreated for the same fragment instance.
        if (presenter == null){
            presenter = new WorkenchPresenter<>();
        }
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already active.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        presenter.attachView(this);
        // Order matters: onInit creates the adapter that initRecyclerView passes to setAdapter,
        // and onPrepare then sets the click listener on that same adapter; with initRecyclerView
        // first the list would get a null adapter.
        onInit();
        initRecyclerView(view);
        onPrepare();
        return view;
    }

    /**
     * Binds whatever menuAdapter holds at call time, so it must run after onInit.
     */
    public void initRecyclerView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.workench_cv);
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(manager);
        ListDividerDecoration decoration = new ListDividerDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(menuAdapter);
    }


    /**
     * Layout by mIdentity. 2: [my unit, data online], [remark, schedule]. Any other value: [my
     * unit, cluster management], [data online, remark], [schedule]. Both end with [work clock,
     * assistant]. Identity 3 shows my unit and cluster management with the disabled background,
     * but the background does not change which case onItemClick runs.
     */
    @Override
    public void onInit() {
        /**
         * 获取登录信息，并构造主界面功能表
         */
        LogHelper.logError("mIdentity: " + ParamStore.getInstance().getParam().mIdentity);
        // A new adapter is made on every call, replacing the previous one; only an adapter bound
        // afterward by initRecyclerView is shown.
        menuAdapter = new WorkerAdapter(getBaseActivity());
        menuGroups.clear();
        WorkerAdapter.WorkerGroup workerGroup = new WorkerAdapter.WorkerGroup();
        workerGroup.type = 2;
        WorkerAdapter.WorkerGroup.WorkerSubItem subItem = new WorkerAdapter.WorkerGroup.WorkerSubItem();
        // Identity 3 keeps the default icon but uses the disabled background; identity 2 uses the
        // user-styled icon and background.
        if (ParamStore.getInstance().getParam().mIdentity == 3) {
            subItem.icon = R.drawable.customer;
            subItem.background = R.drawable.workench_disable;
        } else if (ParamStore.getInstance().getParam().mIdentity == 2) {
            subItem.icon = R.drawable.customer_user;
            subItem.background = R.drawable.workench_user;
        } else {
            subItem.icon = R.drawable.customer;
            subItem.background = R.drawable.btn_shape_corner;
        }
        subItem.label = getString(R.string.my_unit);
        // Tag "8" routes to the my-unit case, where tourists get a registration prompt instead of
        // the organization screen.
        subItem.tag = menuCodeEight + "";
        workerGroup.subItems.add(subItem);
        // For identity 2 the first row is completed with data online before being added, and the
        // remark and schedule tiles form the second row.
        if(ParamStore.getInstance().getParam().mIdentity == 2){
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemOnline = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            subItemOnline.icon = R.drawable.data_online_user_svg;
            subItemOnline.background = R.drawable.workench_user;
            subItemOnline.label = getString(R.string.data_online);
            subItemOnline.tag = menuCodeNine + "";
            workerGroup.subItems.add(subItemOnline);
            menuGroups.add(workerGroup);
            WorkerAdapter.WorkerGroup workerGroupMiddle = new WorkerAdapter.WorkerGroup();
            workerGroupMiddle.type = 2;
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemMemory = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            // 4、备注
            subItemMemory.icon = R.drawable.memo_user_svg;
            subItemMemory.background = R.drawable.workench_user;
            subItemMemory.label = getString(R.string.remark);
            subItemMemory.tag = menuCodeFour + "";
            workerGroupMiddle.subItems.add(subItemMemory);
            subItemMemory = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            // 5、日程
            subItemMemory.icon = R.drawable.schedule_user_svg;
            subItemMemory.background = R.drawable.workench_user;
            subItemMemory.label = getString(R.string.schedule);
            subItemMemory.tag = menuCodeFive + "";
            workerGroupMiddle.subItems.add(subItemMemory);
            menuGroups.add(workerGroupMiddle);
        }else{
            // 集群管理入口与我的单位放在同一组
            workerGroup.type = 2;
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemEntry = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            if (ParamStore.getInstance().getParam().mIdentity == 3) {
                subItemEntry.icon = R.drawable.cluster_management;
                subItemEntry.background = R.drawable.workench_disable;
            } else {
                subItemEntry.icon = R.drawable.cluster_management;
                subItemEntry.background = R.drawable.btn_shape_corner;
            }
            subItemEntry.label = getString(R.string.cluster_management);
            subItemEntry.tag = menuCodeZero + "";
            workerGroup.subItems.add(subItemEntry);
            // Here the first row is completed with the cluster-management tile (tag "0") before
            // being added.
            menuGroups.add(workerGroup);
                /*数据在线*/
            WorkerAdapter.WorkerGroup workerGroupOnline = new WorkerAdapter.WorkerGroup();
            workerGroupOnline.type = 2;
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemOnline = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            subItemOnline.background = R.drawable.btn_shape_corner;
            subItemOnline.icon = R.drawable.data_online_svg;
            subItemOnline.label = getString(R.string.data_online);
            subItemOnline.tag = menuCodeNine + "";
            workerGroupOnline.subItems.add(subItemOnline);
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemDetail = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            subItemDetail.icon = R.drawable.memo;
            subItemDetail.background = R.drawable.btn_shape_corner;
            subItemDetail.label = getString(R.string.remark);
            subItemDetail.tag = menuCodeFour + "";
            workerGroupOnline.subItems.add(subItemDetail);
            menuGroups.add(workerGroupOnline);
            WorkerAdapter.WorkerGroup workerGroupMiddle = new WorkerAdapter.WorkerGroup();
            workerGroupMiddle.type = 2;
            WorkerAdapter.WorkerGroup.WorkerSubItem subItemMemory = new WorkerAdapter.WorkerGroup.WorkerSubItem();
            // 5、日程
            subItemMemory.icon = R.drawable.schedule;
            subItemMemory.background = R.drawable.btn_shape_corner;
            subItemMemory.label = getString(R.string.schedule);
            subItemMemory.tag = menuCodeFive + "";
            workerGroupMiddle.subItems.add(subItemMemory);
            menuGroups.add(workerGroupMiddle);
        }
        // 6、上下班 7、助理
        WorkerAdapter.WorkerGroup workerGroupClock = new WorkerAdapter.WorkerGroup();
        workerGroupClock.type = 2;
        WorkerAdapter.WorkerGroup.WorkerSubItem subItemClock = new WorkerAdapter.WorkerGroup.WorkerSubItem();
        subItemClock.icon = R.drawable.workclock;
        // The clock row is styled the same way for both layouts; only identity 2 switches to the
        // user background.
        subItemClock.background = ParamStore.getInstance().getParam().mIdentity == 2 ? R.drawable.workench_user : R.drawable.btn_shape_corner;
        subItemClock.label = getString(R.string.workclock);
        subItemClock.tag = menuCodeSix + "";
        workerGroupClock.subItems.add(subItemClock);
        WorkerAdapter.WorkerGroup.WorkerSubItem subItemAssistant = new WorkerAdapter.WorkerGroup.WorkerSubItem();
        subItemAssistant.icon = R.drawable.assistant;
        // Copies the clock tile's background so both tiles in the last row always match.
        subItemAssistant.background = subItemClock.background;
        subItemAssistant.label = getString(R.string.assistant);
        subItemAssistant.tag = menuCodeSeven + "";
        workerGroupClock.subItems.add(subItemAssistant);
        menuGroups.add(workerGroupClock);

        // menuGroups is cleared at the start of onInit, so the adapter receives only the groups
        // built in this call.
        menuAdapter.setItems(menuGroups);
    }

    @Override
    public void onPrepare() {
        // Sets the listener on the adapter built by the latest onInit; without it, taps would
        // never reach onItemClick.
        if (menuAdapter != null) {
            menuAdapter.setListener(this);
        }
    }

    @Override
    protected void initViews(View view) {
        setTitleMode(0);
        setTitle(R.string.workench);
    }

    @Override
    public void onItemClick(View v) {
        LogHelper.logError("v.tag: " + v.getTag());
        // Tags are the menu-code strings set in onInit; a tile whose tag is missing or non-numeric
        // would throw here.
        switch (Integer.parseInt(v.getTag().toString())){
            case menuCodeZero:
                // mIdentity is compared with the ordinal of the tourist constant, so stored
                // identities follow the IDENTITY enum order. Tourists see a confirm dialog with no
                // callback, and no screen opens.
                if (ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.TOURIST.ordinal()) {// tourist
                    DialogHelper.showConfirm(getActivity(), getString(R.string.create_group_please), null);
                } else {
                    startActivity(ClusterManagerActivity.getStartIntent(getBaseActivity()));
                }
                break;
            case menuCodeFour:
                startActivity(RemarksActivity.newIntent(getBaseActivity()));
                break;
            case menuCodeFive:
                startActivity(MemoActivity.createIntent(getBaseActivity()));
                break;
            case menuCodeSix:
                // The "type" extra is sent as the String "0", so WorkClockActivity has to read it
                // as a string extra.
                Intent intent = WorkClockActivity.newIntent(getBaseActivity());
                intent.putExtra("type", "0");
                startActivity(intent);
                break;
            case menuCodeSeven:
                startActivity(APPreviewActivity.createIntent(getBaseActivity()));
                break;
            case menuCodeEight:
                if (ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.TOURIST.ordinal()) {// tourist
                    // On confirm a tourist is sent to registration with an int "type" of 1; cancel
                    // leaves them on the workbench.
                    DialogHelper.showAskDefault(getActivity(), getString(R.string.create_group_please), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = NewRegisterActivity.createIntent(getActivity());
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                        @Override
                        public void onCancel() {}
                    });
                }else{
                    startActivity(OrganizationActivity.newIntent(getBaseActivity()));
                }
                break;
            case menuCodeNine:
                // Unlike the clock case, "type" here is an int 1, so DataOnlineActivity must read
                // an int extra.
                Intent data = DataOnlineActivity.newIntent(getActivity());
                data.putExtra("type", 1);
                startActivity(data);
                break;
            // Codes 1 to 3 and any unknown number have no tile action.
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter and unregisters from EventBus before super, so no event is
        // delivered to a fragment whose view is gone.
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent menssage){
        // Only messages whose data is null or is this fragment pass the check; messages meant for
        // another receiver are logged at debug level and dropped.
        if(menssage.getData() == null || menssage.getData().equals(this)){

        }else{
            LogHelper.logDebug("drop message: " + menssage.getMessage());
            return;
        }
    }

}
