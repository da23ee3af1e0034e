/*
 * Lets the user cancel their account: a button asks for confirmation, shows a progress dialog and
 * has the presenter send the deletion request. The result returns as an event-bus message, which
 * closes the progress dialog. Depending on the result it then shows a timeout toast, a server
 * error, a network error or a success dialog. Confirming that dialog clears the stored login
 * fields, deletes the files under the app's root directory, raises the shared scanning flag and
 * finishes, then broadcasts an exit message.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy.cancelaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CancelAccountActivity extends BaseActivity implements View.OnClickListener, CancelAccountView
{
    /**
     * Attached before any data or view setup in onCreate. cancelAccount casts the attached view to
     * an Activity, which this activity satisfies.
     */
    CancelAccountPresenter<CancelAccountView> presenter;
    private Button logOffBtn = null;

    public static Intent newIntent(Context context)
    {
        return new Intent(context, CancelAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_cancel_account, R.color.main_blue, R.color.white, false, false);
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        presenter = new CancelAccountPresenter<CancelAccountView>();
        presenter.attachView(this);
        // onRegisterListener has to follow initView, because logOffBtn is only looked up there.
        onLoadData();
        initView(null);
        onRegisterListener();

    }

    @Override
    public void onLoadData()
    {
        super.onLoadData();
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);
        setTitleStyle(1);
        selectByName(getString(R.string.Cancel_account));
        logOffBtn = (Button) findViewById(R.id.log_off_btn);
    }

    @Override
    public void onRegisterListener()
    {
        super.onRegisterListener();
        if(logOffBtn != null)
        {
            logOffBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Deletes every plain file under filePath, descending into subdirectories, while the
     * directories themselves are left in place. Returns false if the path does not exist or names
     * a directory whose listing is empty or null. Returns true for a file or a non-empty
     * directory, whatever the individual delete calls report, and the results of recursive calls
     * are ignored.
     */
    public boolean deleteRecursively(String filePath)
    {
        File file = new File(filePath);
        if(file.exists() == false)
            return false;
        if(file.isFile())
        {
            file.delete();
            return true;
        }
        File[] fileList = file.listFiles();
        LogHelper.logErrorTrace("MainActivity", "fileList：" + (fileList == null ? "files = null" : fileList.length));
        // listFiles gives null when the path cannot be listed, so both null and an empty array end
        // in false.
        if(fileList != null && fileList.length != 0)
        {
            for(File deleteFile : fileList)
            {
                if(deleteFile.isDirectory())
                {
                    LogHelper.logDebug("MainActivity", "isDirectory");
                    deleteRecursively(deleteFile.getAbsolutePath());
                }
                else
                {
                    boolean del = deleteFile.delete();
                    LogHelper.logDebug("MainActivity", "deleteFile：" + deleteFile.getAbsolutePath() + ", del: " + del);
                }
            }
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msgEvent)
    {
        // Events aimed at another non-null target are dropped; the presenter passes the attached
        // view, and events whose data is null are accepted.
        if(msgEvent.getData() != null && !msgEvent.getData().equals(this))
        {
            LogHelper.logDebug("drop message: " + msgEvent.getMessage());
            return;
        }

        switch(msgEvent.getMessage())
        {
            case MSG_CANCEL_ACCOUNT:
                // The progress dialog shown when the request started is closed for every result
                // type.
                DialogHelper.dismissProgress();
                HashMap<String, Object> map = (HashMap<String, Object>) msgEvent.getExtras();
                // The presenter sets "timeout" when its 20 second timer fires first, and "data"
                // for both a response and a failure; only a parsed response adds a "data" entry.
                String type = (String) map.get("type");
                if(type.equals("timeout"))
                {
                    ToastHelper.showToastBottom("2131690172" + "(timeout)");
                }
                else if(type.equals("data"))
                {
                    CommonBean commonBean = (CommonBean) map.get("data");
                    // A null bean means the request failed or the response could not be parsed, so
                    // a generic network error is shown.
                    if(commonBean != null)
                    {
                        // Code "0" counts as success. Any other code shows the server's message
                        // followed by the code, so message "x" with code "5" appears as "x(5)".
                        if(commonBean.getCode().equals("0"))
                        {
                            DialogHelper.showConfirm(this, "已注销成功", new DialogHelper.DialogCallback()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    // Resetting these fields and saving makes the logged-out state
                                    // persistent; the login type is set to -1 rather than blanked.
                                    ParamStore.getInstance().getParam().mToken = "";
                                    ParamStore.getInstance().getParam().mUsername = "";
                                    ParamStore.getInstance().getParam().mPassword = "";
                                    ParamStore.getInstance().getParam().mLoginType = -1;
                                    ParamStore.getInstance().getParam().mCustomerId = "";
                                    ParamStore.getInstance().save();

                                    deleteRecursively(Constants.getRootDirSlash());

                                    // With this flag set, PrivacyActivity finishes in onStart when
                                    // it returns to the front, so the settings screen beneath also
                                    // closes.
                                    Constants.scanning = true;
                                    finish();
                                    // The exit message carries null data, so subscribers with the
                                    // same target filter accept it.
                                    EventPoster.post(null, EventbusMessage.MSG_EXIT, null);

                                }

                                @Override
                                public void onCancel()
                                {

                                }
                            });

                        }
                        else
                        {
                            ToastHelper.showToastBottom(commonBean.getErrMsg() + "(" + commonBean.getCode() + ")");
                        }
                    }
                    else
                    {
                        ToastHelper.showToastRes(R.string.network_exception);
                    }

                }
                break;
            default:
                LogHelper.logError("unknow: " + msgEvent.getMessage());
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.log_off_btn:
                // The request is only sent after the user confirms, and declining the question
                // does nothing.
                DialogHelper.showAskDefault(this, getString(R.string.sure_cancel_account), new DialogHelper.DialogCallback()
                {
                    @Override
                    public void onConfirm()
                    {
                        // Progress is shown before the request, and onEventbus dismisses it when
                        // the MSG_CANCEL_ACCOUNT result arrives.
                        DialogHelper.showProgressRes(CancelAccountActivity.this, R.string.log_off);
                        presenter.cancelAccount();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
                break;
        }
    }
}
