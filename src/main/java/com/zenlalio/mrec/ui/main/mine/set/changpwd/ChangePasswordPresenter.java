/*
 * Checks a password change locally, sends it to the server, and reports the outcome back over
 * EventBus. validatePasswords runs the local rules and, if all pass, calls sendChangeRequest with
 * the stored token. Because the request is asynchronous, the method returns 0 before any answer
 * arrives. The reply reaches onResponse or onFailure, each matching it by the changePwdUrl tag and
 * posting MSG_CHANGE_PASSWORD to the attached view: null extras for success, otherwise a map with
 * "result" and "data". The attached view must be an Activity, since it is cast to one.
 */
package com.zenlalio.mrec.ui.main.mine.set.changpwd;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.ChangePasswordBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Request;

public class ChangePasswordPresenter<V extends ChangePasswordView> extends Presenter<V> implements NetworkRequest.ResponseListener
{

    public ChangePasswordPresenter()
    {

    }

    /**
     * Returns 0 when the request is sent, else a negative code. Checks run in order: empty fields
     * (-2) win over an unchanged password (-11), which wins over a password isValidPassword
     * rejects (-4), which wins over a confirmation mismatch (-7).
     */
    public int validatePasswords(String srcPwd, String firstPwd, String secondPwd)
    {
        // Values are masked so the passwords themselves never reach the log.
        LogHelper.logError("srcPwd: ***, firstPwd: ***, secondPwd: ***");

        if(srcPwd == null || srcPwd.length() == 0)
        {
            // 密码不能为空
            return -2;
        }
        else if(firstPwd == null || firstPwd.length() == 0)
        {
            return -2;
        }
        else if(secondPwd == null || secondPwd.length() == 0)
        {
            return -2;
        }
        else if(srcPwd.equals(firstPwd))
        {
            // 新密码与原密码不能相同
            return -11;
        }
        else if(!StringUtils.isValidPassword(firstPwd))
        {
            // 密码不符合要求
            return -4;
        }
        else if(!secondPwd.equals(firstPwd))
        {
            // 两次密码不一致
            return -7;
        }

        // 发送服务器进行验证
        sendChangeRequest(ParamStore.getInstance().getParam().mToken, srcPwd, firstPwd, secondPwd);

        return 0;
    }

    /**
     * Builds the query by appending each URL-encoded value to changePwdUrl, so that base must
     * already end where "token=" can follow.
     */
    public void sendChangeRequest(String token, String password, String firstPwd, String secondPwd)
    {
        // Each value is encoded, so characters such as & or = in a password cannot break the query
        // into extra parameters.
        String url = ServerApi.changePwdUrl + "token=" + encodeParam(token);
        url += "&old_password=" + encodeParam(password);
        url += "&new_password=" + encodeParam(firstPwd);
        url += "&confirm_password=" + encodeParam(secondPwd);

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);

        LogHelper.logError("URL: " + ServerApi.changePwdUrl);
        // changePwdUrl also serves as the request tag that onResponse and onFailure compare
        // against.
        OkHttpHelper.sendRequestWithParams((Activity)getView(), url, null, null, request, ServerApi.changePwdUrl);
    }

    // 对查询参数进行 URL 编码
    private static String encodeParam(String value)
    {
        try
        {
            // String.valueOf turns a null value into the text "null" rather than throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a standard charset on every Java platform, so this fallback to the raw
            // value is not reached in practice.
            return String.valueOf(value);
        }
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onSuccess(String percent)
    {

    }

    @Override
    public void onResponse(Request request, String response)
    {
        LogHelper.logError("response: " + response);
        // Replies tagged for any other request are ignored here.
        if (request.tag().equals(ServerApi.changePwdUrl))
        {
            Gson gson = new Gson();
            ChangePasswordBean bean = gson.fromJson(response, ChangePasswordBean.class);

            // Code "0" is success and is posted with no extras, which the screen reads as success.
            if (bean.getCode().equals("0"))
            {
                // 发消息
                EventPoster.post(getView(), EventbusMessage.MSG_CHANGE_PASSWORD, null);
            }
            else
            {
                // Uses the app's message for the code when one exists, and otherwise falls back to
                // the server's errMsg.
                String msg = ServerApi.getErrorMessage(bean.getCode(), (Activity)getView());
                if(msg == null)
                {
                    msg = bean.getErrMsg();
                }

                HashMap map = new HashMap();
                map.put("result", bean.getCode());
                map.put("data", msg);
                EventPoster.post(getView(), EventbusMessage.MSG_CHANGE_PASSWORD, map);
            }
        }
    }

    @Override
    public void onFailure(Request request, Exception e)
    {
        LogHelper.logError("failure: " + e);
        if (request.tag().equals(ServerApi.changePwdUrl))
        {
            HashMap map = new HashMap();
            // Example: a SocketTimeoutException with message "timeout" posts result
            // "SocketTimeoutException" and data "timeout"; with no message, the exception's
            // toString is used instead.
            map.put("result", e.getClass().getSimpleName());
            map.put("data", e.getMessage() != null ? e.getMessage() : String.valueOf(e));
            EventPoster.post(getView(), EventbusMessage.MSG_CHANGE_PASSWORD, map);
        }
    }

    @Override
    public void onRequest(Request request)
    {

    }
}
