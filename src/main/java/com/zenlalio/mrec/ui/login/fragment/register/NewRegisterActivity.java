/*
 * Hosts a RegisterFragment whose mode comes from the launching intent's "type" extra. onCreate
 * lays out the screen, registers with EventBus and attaches the presenter. It then runs onLoadData
 * before initView, because initView titles the screen from registerType and inserts the fragment
 * that onLoadData builds. onDestroy undoes the presenter and EventBus hookups.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewRegisterActivity extends BaseActivity implements RegisterView {

	RegisterPresenter<RegisterView> presenter;
	private RegisterFragment fragment = null;
	private int registerType = 0;
	private String extraData = null;

	public static Intent createIntent(Context context){
		Intent intent = new Intent(context, NewRegisterActivity.class);
		return intent;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    SystemUtils.setImmersive(this, R.layout.activity_new_register, R.color.main_blue, R.color.white, false, false);
		// EventBus throws if an already subscribed object registers again, so the check guards a
		// repeat call.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	    presenter = new RegisterPresenter<>();
		presenter.attachView(this);

	    onLoadData();

	    initView(null);

	    onRegisterListener();
    }

	@Override
	public void onLoadData() {
	    super.onLoadData();

		// Type 1 maps to RF_CREATE, 2 to RF_JOIN, and 0 or any other value to RF_REGISTER, so type
		// 5 opens plain registration.
		registerType = getIntent().getIntExtra("type", 0);
		extraData = getIntent().getStringExtra("data");

		fragment = RegisterFragment.newInstance();
		if (registerType == 1) {
			fragment.getArguments().putInt("register_forget_type", RF_TYPE.RF_CREATE.getValue());
		} else if (registerType == 2){
			// The "data" extra is forwarded only in join mode and only when it is non-empty.
			if (extraData != null && extraData.length() > 0) {
				fragment.getArguments().putString("data", extraData);
			}
			fragment.getArguments().putInt("register_forget_type", RF_TYPE.RF_JOIN.getValue());
		} else {
			fragment.getArguments().putInt("register_forget_type", RF_TYPE.RF_REGISTER.getValue());
		}
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);

		setTitleStyle(1);
		// The generic registration title is set first, then overridden for create (1) and join
		// (2).
		setTitleRes(R.string.New_User_Registration);

		if (registerType == 1) {
			setTitleRes(R.string.create_unit);
		} else if (registerType == 2){
			setTitleRes(R.string.join_unit);
		}

		// replace clears anything already in the container before showing this fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.register_fl, fragment)
				.commit();
	}

	@Override
	public void onRegisterListener() {
		super.onRegisterListener();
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
	public void onEventbus(MessageEvent event){
		// Events with no data, or with data equal to this activity, do nothing. Events aimed at
		// another object are logged and dropped.
		if (event.getData() == null || event.getData().equals(this)) {

		} else {
			LogHelper.logDebug("drop message: " + event.getMessage());
			return;
		}

	}

}
