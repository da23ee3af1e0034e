package com.zenlalio.mrec.ui.main.mine.info.nickname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.UserRepository;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.utils.SystemUtils;

/**
 * 修改名字：改写 extra "account" 对应联系人的 full_name，保存后返回 RESULT_OK
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEt = null;
    private ContactsBean.DataBeanX.DataBean contact = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, SetNicknameActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_set_nickname, R.color.main_blue, R.color.white, false, false);
        contact = UserRepository.getInstance().findContact(getIntent().getStringExtra("account"));
        initView(null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(3);
        setTitleRes(R.string.name);
        setRightInfo(-1, R.string.commit, this);
        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        if (contact != null) {
            nicknameEt.setText(contact.getFull_name());
        }
    }

    @Override
    public void onClick(View v) {
        String nickname = nicknameEt.getText().toString().trim();
        if (contact == null || nickname.length() == 0) {
            return;
        }
        contact.setFull_name(nickname);
        ContactsStore.getInstance().save();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
