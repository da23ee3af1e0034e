/*
 * Sends three group-management requests: delete a group by its number, move an account into a
 * group, and remove an account from a group. Each reply or failure is routed back to a ManagerView
 * callback by comparing the request tag with the endpoint constants. deleteGroupUrl is reported
 * through onMoveResult, modifyUserGroupUrl through onAddResult, and deleteGroupUserUrl through
 * onRemoveResult. Replies are parsed as CommonBean for code and errMsg; a failure is reported as
 * code "-1" with the exception's string.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;

import okhttp3.Request;

public class ManagerPresenter<V extends ManagerView> extends Presenter<V> implements NetworkRequest.ResponseListener {

    @Override
    public void onFailure(Request request, Exception e) {
        // A failure reuses the same callbacks with the code "-1", so the view shows the exception
        // text as "text(-1)".
        String serverUrl = request.tag().toString();
        if(serverUrl.equals(ServerApi.deleteGroupUrl)) {
            ((ManagerView)getView()).onMoveResult("-1",e.toString());
        } else if(serverUrl.equals(ServerApi.modifyUserGroupUrl)) {
            ((ManagerView)getView()).onAddResult("-1",e.toString());
        } else if(serverUrl.equals(ServerApi.deleteGroupUserUrl)) {
            ((ManagerView)getView()).onRemoveResult("-1",e.toString());
        }
    }

    @Override
    public void onResponse(Request request, String data) {
        String serverUrl = request.tag().toString();
        Gson gson = new Gson();
        // Tags that match none of the three endpoints are ignored and produce no callback.
        if (serverUrl.equals(ServerApi.deleteGroupUrl)) {
            CommonBean bean = gson.fromJson(data, CommonBean.class);
            ((ManagerView)getView()).onMoveResult(bean.getCode(),bean.getErrMsg());
        }  else if (serverUrl.equals(ServerApi.modifyUserGroupUrl)) {
            CommonBean bean = gson.fromJson(data, CommonBean.class);
            ((ManagerView)getView()).onAddResult(bean.getCode(),bean.getErrMsg());
        } else if (serverUrl.equals(ServerApi.deleteGroupUserUrl)) {
            CommonBean bean = gson.fromJson(data, CommonBean.class);
            ((ManagerView)getView()).onRemoveResult(bean.getCode(),bean.getErrMsg());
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

    /**
     * The argument is the group's number; the activity passes currentMember.getNumber().
     */
    public void deleteMember(String number) {
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.deleteGroup((Activity) getView(),
                ParamStore.getInstance().getParam().mToken,
                number,request);
    }

    /**
     * groupId is the target group and account is the mobile number being moved; the result arrives
     * in onAddResult.
     */
    public void moveMember(String groupId,String account){
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.modifyUserGroup((Activity) getView(),
                ParamStore.getInstance().getParam().mToken,
                groupId,account,request);
    }

    /**
     * The result arrives in onRemoveResult.
     */
    public void removeFromGroup(String groupId,String account){
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.deleteGroupUser((Activity) getView(),
                ParamStore.getInstance().getParam().mToken,
                groupId,account,request);
    }

}
