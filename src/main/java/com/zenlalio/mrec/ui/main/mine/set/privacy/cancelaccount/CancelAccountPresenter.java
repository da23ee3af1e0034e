/*
 * Sends the account deletion request and turns its outcome into one MSG_CANCEL_ACCOUNT event
 * posted with the attached view. A 20 second timer races the network callbacks. Whichever of the
 * timer, onSuccess or onFailure first finds the current timeout task clears it under the
 * presenter's lock, and the later ones return without posting. A parsed response is sent as "data"
 * with the bean, while a failure or an unparsable body is sent as "data" without one.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy.cancelaccount;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class CancelAccountPresenter<V extends CancelAccountView> extends Presenter<V> implements NetworkRequest.ResponseListener
{
    /**
     * Both fields are read and written only while holding the presenter's monitor. A non-null
     * timeoutTask means a request is still awaiting its result.
     */
    private Timer     timer        = null;
    private TimerTask timeoutTask  = null;

    private synchronized void startTimeout()
    {
        // Any earlier timer and task are cancelled, so a repeated call leaves just one pending
        // timeout.
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }

        if(timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        timer = new Timer();
        timeoutTask = new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized(CancelAccountPresenter.this)
                {
                    // A task that a newer startTimeout call replaced, or whose request already
                    // finished, finds a different or null field and posts nothing.
                    if(timeoutTask != this)
                    {
                        return;
                    }
                    cancelTimeout();
                }
                // The event is built and posted after leaving the lock, so posting does not hold
                // the presenter's monitor.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", "timeout");
                EventPoster.post(getView(), EventbusMessage.MSG_CANCEL_ACCOUNT, map);
            }
        };

        // 20000 ms, so the request is reported as timed out after 20 seconds without a callback.
        timer.schedule(timeoutTask, 20000);
    }

    private synchronized void cancelTimeout()
    {
        if(timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void cancelAccount()
    {
        startTimeout();

        NetworkRequest nr = new NetworkRequest();
        nr.setResponseListener(this);
        // The timer is started first, so even an immediate callback finds the task set; the cast
        // requires the attached view to be an Activity.
        ServerApi.deleteUser((Activity) getView(), ParamStore.getInstance().getParam().mToken, nr);
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onFailure(Request request, Exception e)
    {
        synchronized(this)
        {
            // Null here means the timeout already fired and reported, so a late failure is
            // ignored.
            if(timeoutTask == null)
            {
                return;
            }
            cancelTimeout();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "data");
        EventPoster.post(getView(), EventbusMessage.MSG_CANCEL_ACCOUNT, map);
    }

    @Override
    public void onRequest(Request request)
    {

    }

    @Override
    public void onResponse(Request request, String response)
    {

    }

    @Override
    public void onSuccess(String response)
    {
        synchronized(this)
        {
            // Same guard as onFailure: a response arriving after the 20 second timeout is
            // discarded.
            if(timeoutTask == null)
            {
                return;
            }
            cancelTimeout();
        }
        Gson gson = new Gson();
        try
        {
            CommonBean commonBean = gson.fromJson(response, CommonBean.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", "data");
            map.put("data", commonBean);
            EventPoster.post(getView(), EventbusMessage.MSG_CANCEL_ACCOUNT, map);
        }
        catch(Exception e)
        {
            // A body that Gson cannot parse is reported like a failure, with no data entry, so the
            // activity shows its network error.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", "data");
            EventPoster.post(getView(), EventbusMessage.MSG_CANCEL_ACCOUNT, map);
        }
    }
}
