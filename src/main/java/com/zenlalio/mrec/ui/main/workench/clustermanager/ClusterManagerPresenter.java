/*
 * Connects a cluster-manager screen to ClusterService and to the EventBus. Service events become
 * view calls, and user actions become service commands. attachView registers for events and binds
 * the service. Once the binder arrives, the online flag `registered` is seeded from the service
 * and pushed to the view, and later ToggleEvents keep it in step. detachView undoes the binding
 * and the registration, so the two calls must be paired on the same Context view. filterUsers,
 * getCurrentUserName and resolveSubtype are helpers that read shared singletons and keep no state
 * of their own.
 */
package com.zenlalio.mrec.ui.main.workench.clustermanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.service.cluster.ClusterService;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.events.ToggleEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.events.UserListEvent;
import com.zenlalio.mrec.ui.view.widget.SearchDialog;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClusterManagerPresenter<V extends ClusterManagerView> extends Presenter<V> {
    /**
     * Tracks whether the service reports itself online. It is set from isRunning on connect and
     * from ToggleEvent afterwards, and it lets onReg skip toggles that change nothing.
     */
    private boolean registered = false;

    /*************** service ***************/
    private ClusterService mService = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works for a binding inside the same process, where the
            // binder hands back the service object directly.
            ClusterService.LocalBinder binder = (ClusterService.LocalBinder) service;
            mService = binder.getService();
            // Marks the network as usable for the service while this presenter is bound;
            // detachView sets it back to false.
            mService.setNetworkAvailable(true);
            registered = mService.isRunning();
            LogHelper.logError("- onServiceConnected:" + registered);
            getView().setOnlineState(registered);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.logError(" - onServiceDisconnected");
        }
    };


    @Override
    public void attachView(V view) {
        super.attachView(view);
        // The isRegistered guard stops a second attachView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The attached view must itself be a Context, such as an Activity, because binding and
        // unbinding both go through it.
        Context context = (Context) view;
        // BIND_AUTO_CREATE starts the service if needed. mService stays null until
        // onServiceConnected runs, which happens asynchronously.
        context.bindService(new Intent(context, ClusterService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void detachView() {
        // Steps run in reverse of attachView. super.detachView comes last because unbinding still
        // needs getView() as the Context.
        if (null != mService) {
            mService.setNetworkAvailable(false);
        }
        ((Context) getView()).unbindService(mConnection);
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.detachView();
    }

    /**
     * Subscribers run on the main thread, so they can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onState(UserStateEvent event) {
        getView().onDeviceEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReg(ToggleEvent event) {
        LogHelper.logError("onReg:" + event.enabled);
        // Only a real change updates the view. Going offline also clears the user list through
        // dismissProgress.
        if (registered != event.enabled) {
            registered = event.enabled;
            getView().setOnlineState(registered);
            if (!registered) {
                dismissProgress();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReqList(UserListEvent event) {
        // The view is cleared on every list reply, even when the reply carries no users.
        dismissProgress();
        if (event.getUsers() != null) {
            LogHelper.logError("size:" + event.getUsers().size() + "   type:" + event.getType());
            getView().onUserListLoaded(event.getUsers(), event.getType());
        }
    }

    /**
     * Action 0 sends the command right away. Action 1 first asks for a query in a SearchDialog and
     * sends the command with that query. Any other value does nothing.
     */
    public void performAction(Context context, int action) {
        switch (action) {
            case 0:
                showProgress(context.getString(R.string.online_proc), context);
                mService.sendCommand(action, null);
                break;
            case 1:
                final SearchDialog searchDialog = new SearchDialog(context);
                searchDialog.setOnSearchListener(new SearchDialog.OnSearchListener() {
                    @Override
                    public void onSearch(String query) {
                        showProgress(context.getString(R.string.search_proc), context);
                        mService.sendCommand(action, query);
                    }
                });
                searchDialog.show();
                // A one-shot Timer waits 100 ms for the dialog to appear, then toggles the soft
                // keyboard. Calling cancel inside run ends the timer thread after this single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        timer.cancel();
                        InputMethodManager inputManager = (InputMethodManager) searchDialog.searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
                break;
        }
    }

    private void showProgress(String msg, Context context) {
        if (getView() != null) {
            getView().onMapCleared();
        }
    }

    private void dismissProgress() {
        getView().onUsersCleared();
    }

    // Types 1, 2 and 6 keep ZFY users and areas; other types keep users of that subtype and areas.
    public List<UserBean> filterUsers(List<UserBean> users, int filterMode) {
        List<UserBean> filtered = new ArrayList<>();
        // For example, filterMode 4 keeps areas plus users whose subtype is 4. filterMode 2
        // ignores subtype and keeps areas plus ZFY users.
        for (UserBean o : users) {
            if (filterMode == 1 || filterMode == 6 || filterMode == 2) {
                if (o.isZFY || o.isArea) {
                    filtered.add(o);
                }
            } else if (o.subtype == filterMode || o.isArea) {
                filtered.add(o);
            }
        }
        return filtered;
    }

    /**
     * 获取当前用户名称
     */
    public String getCurrentUserName() {
        // Looks for the contact whose mobile number equals the stored username and returns its
        // full name. Contacts without a mobile number are skipped.
        for (ContactsBean.DataBeanX.DataBean dataBean : ContactsStore.getInstance().contacts) {
            if (dataBean.getUser_mobile() != null) {
                if (dataBean.getUser_mobile().equals(ParamStore.getInstance().getParam().mUsername)) {
                    return dataBean.getFull_name();
                }
            }
        }
        // With no matching contact, the name falls back to the nickname, or to the username when
        // the nickname is empty.
        String nickname = ParamStore.getInstance().getParam().mNickname;
        String username = ParamStore.getInstance().getParam().mUsername;
        if (!StringUtils.isEmpty(nickname)) {
            return nickname;
        } else {
            return username;
        }
    }

    /**
     * 获取用户的subtype
     */
    public int resolveSubtype(int subtype) {
        // Maps the given subtype to the next one using the shared UserTree flags. For example,
        // subtype 5 gives 1 when connected. If not connected but monitoring, it gives 7; otherwise
        // it gives 4 while recording and 5 when not. Subtype 4 always gives 5, as does any
        // unlisted value.
        switch (subtype) {
            case 1:
            case 2:
            case 6:
                if (UserTree.getInstance().isMonitoring) {
                    return 7;
                }
                return UserTree.getInstance().isRecording ? 4 : 5;
            case 7:
                return UserTree.getInstance().isRecording ? 4 : 5;
            case 4:
                return 5;
            case 5:
                if (UserTree.getInstance().isConnected) {
                    return 1;
                } else if (UserTree.getInstance().isMonitoring) {
                    return 7;
                } else {
                    return UserTree.getInstance().isRecording ? 4 : 5;
                }
            default:
                return 5;
        }
    }
}
