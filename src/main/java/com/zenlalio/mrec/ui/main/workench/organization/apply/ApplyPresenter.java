/*
 * Sends the accept or reject decision for one join application and turns the server reply, or a
 * transport failure, into an MSG_UPDATE_APPLY_STAUTS event addressed to the attached view. agree
 * and reject differ only in the status argument passed to ServerApi.approveGroup. Replies are
 * matched by the request tag against approveGroupUrl, and all other tags are ignored. The posted
 * map always carries "result", the code string, and "data", which is the new uid on success and a
 * message on error.
 */
package com.zenlalio.mrec.ui.main.workench.organization.apply;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.UpdateApplyBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;

import java.util.HashMap;

import okhttp3.Request;

public class ApplyPresenter<V extends ApplyView> extends Presenter<V> implements NetworkRequest.ResponseListener {
    @Override
    public void onResponse(Request request, String data) {
        // The tag identifies which endpoint this reply belongs to.
        String serverUrl = request.tag().toString();
        Gson gson = new Gson();

        if(serverUrl.equals(ServerApi.approveGroupUrl)){
            UpdateApplyBean updateApplyBean = gson.fromJson(data,UpdateApplyBean.class);

            // Code "0" means success; the activity checks for the same string.
            if(updateApplyBean.getCode().equals("0")){
                HashMap<String,String> result = new HashMap<>();
                result.put("result",""+updateApplyBean.getCode());
                // When the nested data is missing, "data" is left out and the activity's map
                // lookup returns null.
                if(updateApplyBean.getData().getData() != null) {
                    result.put("data", updateApplyBean.getData().getData().getUid());
                }
                EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_APPLY_STAUTS, result);
            } else {
                // A localized text for the code is preferred, and the server's errMsg is the
                // fallback when none is found.
                String msg = ServerApi.getErrorMessage(updateApplyBean.getCode(), (Activity) getView());
                if(msg == null){
                    msg = updateApplyBean.getErrMsg();
                }
                HashMap<String,String> result = new HashMap<>();
                result.put("result",""+updateApplyBean.getCode());
                result.put("data", msg);
                EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_APPLY_STAUTS, result);
            }
        }
    }

    @Override
    public void onFailure(Request request, Exception e) {
        if(ServerApi.approveGroupUrl.equals(String.valueOf(request.tag()))){
            HashMap<String,String> result = new HashMap<>();
            // An empty code marks a transport failure; the activity treats any value other than
            // "0" as a failure.
            result.put("result", "");
            result.put("data", e != null ? e.getMessage() : null);
            EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_APPLY_STAUTS, result);
        }
    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String s) {

    }

    public void agree(String userMobile) {
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        // The attached view must be an Activity, because it is cast here.
        ServerApi.approveGroup((Activity) getView(),
                ParamStore.getInstance().getParam().mToken,
                ParamStore.getInstance().getParam().mCustomerId,
                userMobile,
                2,
                request);
    }

    public void reject(String userMobile) {
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.approveGroup((Activity) getView(),
                ParamStore.getInstance().getParam().mToken,
                ParamStore.getInstance().getParam().mCustomerId,
                userMobile,
                3,
                request);
    }
}
