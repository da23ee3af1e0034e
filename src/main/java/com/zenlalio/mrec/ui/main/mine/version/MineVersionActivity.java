/*
 * Shows the version screen: the installed version name, a line with two tappable document links,
 * and a list of earlier releases taken from the UpgradeVersion singleton. onCreate sets the
 * layout, registers on the EventBus and attaches an empty presenter. It then runs onLoadData,
 * initView and onRegisterListener in that order, because the adapter made in the first is filled
 * in the second and given its click listener in the third. Tapping a row opens
 * VersionHistoryContentActivity with that release's cnContent text.
 */
package com.zenlalio.mrec.ui.main.mine.version;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.UpgradeVersion;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.version.history.VersionHistoryContentActivity;
import com.zenlalio.mrec.ui.view.adapter.VersionHistoryAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.AppUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineVersionActivity extends BaseActivity implements MineVersionView, VersionHistoryAdapter.OnVersionClickListener {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, MineVersionActivity.class);
    }

    MineVersionPresenter<MineVersionView> presenter;

    private TextView statementTv = null;
    private TextView versionTv = null;
    private RecyclerView historyRecyclerView = null;

    private VersionHistoryAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_mine_version, R.color.main_blue, R.color.white, false, false);
        // EventBus throws when one subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new MineVersionPresenter<>();
        presenter.attachView(this);

        // Order matters: initView calls setVersions on the adapter created by onLoadData, and
        // would fail on a null adapter if it ran first.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        adapter = new VersionHistoryAdapter(this);
    }

    @Override
    public void initView(View parent) {
        super.initView(parent);
        setTitleStyle(1);
        setTitle(R.string.version, null);

        statementTv = (TextView) findViewById(R.id.statement_tv);
        versionTv = (TextView) findViewById(R.id.version_tv);
        historyRecyclerView = (RecyclerView) findViewById(R.id.versionHistoryRecyclerView);

        // Both titles are joined into one string, and each span covers the first occurrence of its
        // title as found by indexOf; e.g. a 4-character agreement title gives span 0..4, and the
        // privacy span starts at 7, after the 3-character separator.
        String content = getString(R.string.service_agreement) + " 和 " + getString(R.string.privacy_policy);
        SpannableString spannableString = new SpannableString(content);
        String serviceAgreement = getString(R.string.service_agreement);
        String privacyPolicy = getString(R.string.privacy_policy);
        spannableString.setSpan(new URLSpan("http://app.example/apk/ServiceAgreement.html"), content.indexOf(serviceAgreement), content.indexOf(serviceAgreement) + serviceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new URLSpan("http://app.example/apk/PrivatePolicy.html"), content.indexOf(privacyPolicy), content.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statementTv.setText(spannableString);
        // Without LinkMovementMethod the URLSpans are drawn but taps on them are not handled.
        statementTv.setMovementMethod(LinkMovementMethod.getInstance());

        versionTv.setText(AppUtils.getVersionName(this));

        // The adapter shows the same singleton list that onItemClick indexes by position.
        adapter.setVersions(UpgradeVersion.getInstance().mOldUgpradeList);
        historyRecyclerView.setAdapter(adapter);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration itemDivider = new ListDividerDecoration(this);
        historyRecyclerView.addItemDecoration(itemDivider);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and the bus unregistered before super.onDestroy, so the bus no
        // longer delivers events to a destroyed activity.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Events whose data names some other object are logged and dropped; events with null data or
     * with this activity as data reach the end with no further action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msg) {
        if (msg.getData() != null && !msg.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + msg.getMessage());
            return;
        }
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos is looked up in the mOldUgpradeList that initView handed to the adapter; the text
        // goes under the "data" key that VersionHistoryContentActivity reads.
        UpgradeVersion.OldUpgradeVersion item = UpgradeVersion.getInstance().mOldUgpradeList.get(pos);
        Intent intent = VersionHistoryContentActivity.newIntent(this);
        intent.putExtra("data", item.cnContent);
        startActivity(intent);
    }
}
