/*
 * Sends a create-group request for a given name using the stored token. It turns the network
 * callbacks into a single onCreateGroupResult call on the attached view.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager.create;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CreateGroup;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import okhttp3.Request;

public class CreateGroupPresenter<V extends CreateGroupView> extends Presenter<V> implements NetworkRequest.ResponseListener{

    public void createGroup(String name){
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        // The attached view is cast to Activity, so this presenter must be attached to an Activity
        // before createGroup is called.
        ServerApi.addGroup((Activity)getView(), ParamStore.getInstance().getParam().mToken, name, request);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRequest(Request request) {

    }

    /**
     * Transport failures are reported with code -100, the exception text as the message and no
     * result.
     */
    @Override
    public void onFailure(Request request, Exception error) {
        ((CreateGroupView) getView()).onCreateGroupResult("-100", error.toString(), null);
    }

    @Override
    public void onSuccess(String response) {
        LogHelper.logError("onResponse: " + response);
        Gson gson = new Gson();
        // Any exception while parsing the body or reading the parsed object is reported as code
        // -1, with the raw response as the message.
        try {
            CreateGroup result = gson.fromJson(response, CreateGroup.class);
            ((CreateGroupView) getView()).onCreateGroupResult(result.getCode(), result.getErrMsg(), result);
        } catch (Exception e) {
            ((CreateGroupView) getView()).onCreateGroupResult("-1", response, null);
        }
    }
}
