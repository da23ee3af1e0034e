package com.zenlalio.mrec.comm;

import android.content.Context;
import android.net.Uri;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.utils.Md5Util2;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerApi {

    public static String appId = "YOUR_APP_ID";
    /**
     * Appended last to the fields hashed by thirdPartyLogin, so changing it changes every sign
     * that method produces.
     */
    public static String signSalt = "YOUR_SIGN_SALT";

    // 服务器ip
    public static String serverHost = "203.0.113.10";

    //登录和注册URL
    public static String registerUrl = "http://" + serverHost + "?r=mobile/register&";
    public static String loginUrl = "http://" + serverHost + "?r=mobile/login&";
    public static String forgetPwdUrl = "http://" + serverHost + "/?r=mobile/forgetPwd&";
    public static String devRegUrl = "http://" + serverHost + "?r=mobile/devReg&";
    public static String devParamsUrl = "http://" + serverHost + "?r=mobile/getDevParams&";
    public static String changeProfileUrl = "http://" + serverHost + "?r=mobile/changeProfile&";
    public static String checkMobileUrl = "http://" + serverHost + "?r=mobile/Checkmobile&";
    public static String changePwdUrl = "http://" + serverHost + "?r=mobile/changePwd&";
    public static String thirdPartyLoginUrl = "http://" + serverHost + "?r=mobile/login&";
    public static String getContactsUrl = "http://" + serverHost + "?r=mobile/getcontacts&";
    public static String getGroupsUrl = "http://" + serverHost + "?r=mobile/getgroups&";
    public static String getUsersUrl = "http://" + serverHost + "?r=mobile/getusers&";
    /**
     * These two are file paths rather than query routes, which is why they carry no trailing "&".
     */
    public static String upgradeInfoUrl = "http://" + serverHost + "/apk/upgradeIinfo.xml";
    public static String apkUrl = "http://" + serverHost + "/apk/mrec.apk";

    public static String getApplyGroupUrl = "http://" + serverHost + "?r=mobile/getApplyGroup&";

    public static String approveGroupUrl = "http://" + serverHost + "?r=mobile/ApproveGroup&";

    public static String addGroupUrl = "http://" + serverHost + "?r=mobile/AddGroup&";

    public static String modifyUserGroupUrl = "http://" + serverHost + "?r=mobile/modusergroup&";

    public static String deleteGroupUrl = "http://" + serverHost + "?r=mobile/DelGroup&";

    public static String deleteGroupUserUrl = "http://" + serverHost + "?r=mobile/DelGroupUser&";

    public static String deleteUserUrl = "http://" + serverHost + "?r=mobile/DelUser&";

    public static String deleteUserMediaUrl = "http://" + serverHost + "?r=mobile/delusermedia&";

    /**
     * Recomputes every URL field from the new host; the parameter shadows the field, hence the
     * explicit ServerApi prefix on the first line, and each concatenation below uses the
     * parameter. A URL field added above must also be rebuilt here, or it keeps pointing at the
     * old host.
     */
    public static void setServerHost(String serverHost) {
        ServerApi.serverHost = serverHost;
        registerUrl = "http://" + serverHost + "?r=mobile/register&";
        loginUrl = "http://" + serverHost + "?r=mobile/login&";
        forgetPwdUrl = "http://" + serverHost + "/?r=mobile/forgetPwd&";
        devRegUrl = "http://" + serverHost + "?r=mobile/devReg&";
        devParamsUrl = "http://" + serverHost + "?r=mobile/getDevParams&";
        changeProfileUrl = "http://" + serverHost + "?r=mobile/changeProfile&";
        checkMobileUrl = "http://" + serverHost + "?r=mobile/Checkmobile&";
        changePwdUrl = "http://" + serverHost + "?r=mobile/changePwd&";
        thirdPartyLoginUrl = "http://" + serverHost + "?r=mobile/login&";
        getContactsUrl = "http://" + serverHost + "?r=mobile/getcontacts&";
        getGroupsUrl = "http://" + serverHost + "?r=mobile/getgroups&";
        getUsersUrl = "http://" + serverHost + "?r=mobile/getusers&";
        upgradeInfoUrl = "http://" + serverHost + "/apk/upgradeIinfo.xml";
        apkUrl = "http://" + serverHost + "/apk/mrec.apk";

        getApplyGroupUrl = "http://" + serverHost + "?r=mobile/getApplyGroup&";
        approveGroupUrl = "http://" + serverHost + "?r=mobile/ApproveGroup&";
        addGroupUrl = "http://" + serverHost + "?r=mobile/AddGroup&";
        modifyUserGroupUrl = "http://" + serverHost + "?r=mobile/modusergroup&";
        deleteGroupUrl = "http://" + serverHost + "?r=mobile/DelGroup&";
        deleteGroupUserUrl = "http://" + serverHost + "?r=mobile/DelGroupUser&";
        deleteUserMediaUrl = "http://" + serverHost + "?r=mobile/delusermedia&";
        deleteUserUrl = "http://" + serverHost + "?r=mobile/DelUser&";
    }

    /**
     * Returns the message for a known server code and null for anything else, so callers must
     * handle null; a null code throws NullPointerException from the string switch. For example
     * "1001011" falls through to the same account_does_not_exist text as "1001007".
     */
    public static String getErrorMessage(String code, Context context) {
        String retStr = null;
        switch (code) {
            case "1001001":
                retStr = context.getString(R.string.wrong_user_name_or_password);
                break;
            case "1001003":
                retStr = context.getString(R.string.password_err);
                break;
            case "1001007":
            case "1001011":
                retStr = context.getString(R.string.account_does_not_exist);
                break;
            case "1000002":
                retStr = context.getString(R.string.Invalid_token);
                break;
            case "1000008":
                retStr = context.getString(R.string.Request_format_error);
                break;
            case "1001005":
                retStr = context.getString(R.string.Account_has_been_registered);
                break;
            case "1011017":
                retStr = context.getString(R.string.Phone_is_not_bound);
                break;
            case "1001008":
                retStr = context.getString(R.string.The_new_password_cannot_be_the_same_as_the_old_password);
                break;
            // This code is matched but leaves retStr null, the same result as an unlisted code.
            case "1000091":
                break;
        }

        return retStr;
    }

    /**
     * Both values are URI-encoded before being appended to the route in registerUrl, so characters
     * such as "&" or spaces in the password cannot split the query.
     */
    public static void login(Context context, String mobileNo, String pwd, OkHttpHelper.ResponseCallback callback) {
        String url = registerUrl + "mobileNo=" + Uri.encode(mobileNo);
        url += "&pwd=" + Uri.encode(pwd);

        // Only the mobile number is logged, which keeps the password out of the log.
        LogHelper.logError("URL: " + registerUrl + "mobileNo=" + mobileNo);
        OkHttpHelper.sendRequestWithParams(context, url, null, null, callback, registerUrl);
    }

    /**
     * The timestamp is in milliseconds and goes into both the query and the signed text, so each
     * call produces a new sign. Example: name "a", token "b", t 1000 give sign = md5Hex("ab1000" +
     * signSalt). Values are appended as given, so the query text and the hashed text match
     * character for character.
     */
    public static void thirdPartyLogin(Context context, String name, String thirdToken, OkHttpHelper.ResponseCallback callback) {
        String url = thirdPartyLoginUrl;

        long timestamp = System.currentTimeMillis();
        url += "mobileNo=" + name;
        url += "&mode=4";
        url += "&third_id=" + thirdToken;
        url += "&t=" + timestamp;

        // The concatenation order name, token, timestamp, salt defines the hash; reordering it
        // changes every sign.
        String sign = Md5Util2.md5Hex(name + thirdToken + timestamp + signSalt);
        url += "&sign=" + sign;
        LogHelper.logError("url: " + url);
        OkHttpHelper.sendRequest(context, url, null, callback, thirdPartyLoginUrl);
    }

    /**
     * Mode 1 sends mobileNo and pwd, while any other mode sends mobileNo under the key third_id.
     * Example: mode 2 with "x" yields "mode=2&third_id=x", though HashMap iteration fixes no
     * order, so the pairs may appear in either order.
     */
    public static void loginByMode(Context context, String mobileNo, String pwd, int mode, OkHttpHelper.ResponseCallback callback) {
        String url = loginUrl;
        String param = "";
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("mode", mode + "");
        if (mode == 1) {
            paramMap.put("mobileNo", mobileNo);
            paramMap.put("pwd", pwd);
        } else {
            paramMap.put("third_id", mobileNo);
        }
        // Each value is URI-encoded and followed by "&"; the trailing one is removed afterwards.
        for (String key : paramMap.keySet()) {
            param += key + "=" + Uri.encode(paramMap.get(key));
            param += "&";
        }
        // Safe because "mode" is always put into the map, so param holds at least one pair and one
        // trailing "&".
        param = param.substring(0, param.length() - 1);
        url += param;

        // Only the mode is logged, so credentials stay out of the log.
        LogHelper.logError("URL: " + loginUrl + "mode=" + mode);
        OkHttpHelper.sendRequest(context, url, null, callback, loginUrl);
    }


    /**
     * Requests one page of 50 entries from the route in getGroupsUrl and passes getContactsUrl as
     * the last argument; page is sent as given without any range check.
     */
    public static void getContacts(Context context,String token, int page, OkHttpHelper.ResponseCallback callback) {
        String url = getGroupsUrl + "token=" + token + "&limit=" + 50 + "&page=" + page;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, getContactsUrl);
    }

    /**
     * Same paging as getContacts, 50 per page, against the users route.
     */
    public static void getUsers(Context context,String token, int page, OkHttpHelper.ResponseCallback callback) {
        String url = getUsersUrl + "token=" + token + "&limit=" + 50 + "&page=" + page;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, getContactsUrl);
    }

    public static void getApplyGroup(Context context,String token, OkHttpHelper.ResponseCallback callback) {
        String url = getApplyGroupUrl + "token=" + token;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, getApplyGroupUrl);
    }

    /**
     * The status int is appended in decimal; the identifiers are appended as given without
     * encoding.
     */
    public static void approveGroup(Context context,String token, String groupNo, String mobileNo, int status, OkHttpHelper.ResponseCallback callback) {
        String url = approveGroupUrl + "token=" + token;
        url += "&groupNo=" + groupNo;
        url += "&status=" + status;
        url += "&mobileNo=" + mobileNo;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, approveGroupUrl);
    }

    /**
     * Only the group name is URI-encoded, since it is the one free-text value here.
     */
    public static void addGroup(Context context,String token, String groupName, OkHttpHelper.ResponseCallback callback) {
        String url = addGroupUrl + "token=" + token;
        url += "&groupName=" + Uri.encode(groupName);
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, addGroupUrl);
    }

    public static void modifyUserGroup(Context context,String token, String groupNo, String mobileNo, OkHttpHelper.ResponseCallback callback) {
        String url = modifyUserGroupUrl + "token=" + token;
        url += "&groupNo=" + groupNo;
        url += "&mobileNo=" + mobileNo;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, modifyUserGroupUrl);
    }

    public static void deleteGroup(Context context,String token, String groupNo, OkHttpHelper.ResponseCallback callback) {
        String url = deleteGroupUrl + "token=" + token;
        url += "&groupNo=" + groupNo;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, deleteGroupUrl);
    }

    public static void deleteGroupUser(Context context,String token, String groupNo, String mobileNo, OkHttpHelper.ResponseCallback callback) {
        String url = deleteGroupUserUrl + "token=" + token;
        url += "&groupNo=" + groupNo;
        url += "&mobileNo=" + mobileNo;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, deleteGroupUserUrl);
    }
    /**
     * When ids is non-empty it is sent as paths=["a","b"] for ids a and b; a null or empty list
     * omits the paths parameter entirely.
     */
    public static void deleteUserMedia(Context context,String token, String groupNo, String mobileNo, ArrayList<String> ids, OkHttpHelper.ResponseCallback callback) {
        String url = deleteUserMediaUrl + "token=" + token;
        url += "&groupNo=" + groupNo;
        url += "&mobileNo=" + mobileNo;
        if (ids != null && ids.size() > 0) {
            // paths are sent as a JSON-style array of quoted strings
            String param = "[";
            for (String id : ids) {
                param += "\"" + id + "\"";
                param += ",";
            }
            // Removes the trailing comma; the size check above guarantees at least one id, so the
            // substring never goes out of range.
            param = param.substring(0, param.length() - 1);
            param += "]";
            url += "&paths=" + param;
        }
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, deleteUserMediaUrl);
    }
    public static void deleteUser(Context context,String token, OkHttpHelper.ResponseCallback callback) {
        String url = deleteUserUrl + "token=" + token;
        LogHelper.logError("URL: " + url);

        OkHttpHelper.sendRequest(context, url, null, callback, deleteUserUrl);
    }

    // the name is profile mode 1, as the picture is mode 3
    public static void changeNickname(Context context, String token, String nickname, OkHttpHelper.ResponseCallback callback) {
        // The token and mode travel in the query while the nickname is sent as a POST parameter
        // through OkHttpHelper.post; the log line leaves the token out.
        String url = changeProfileUrl + "token=" + token + "&mode=1";
        LogHelper.logError("URL: " + changeProfileUrl + "mode=1");
        OkHttpHelper.post(context, url, new OkHttpHelper.HttpParam[]{new OkHttpHelper.HttpParam("new_name", nickname)}, callback, changeProfileUrl);
    }

    /**
     * UUMID is used as the token. The file at filePath is posted as multipart form data typed
     * image/png to the profile route with mode 3, using a new OkHttpClient for each call instead
     * of OkHttpHelper, and the outcome reaches the callback.
     */
    public static void uploadHeadPortrait(final Context context, String UUMID, String filePath, final OkHttpHelper.ResponseCallback callback) {
        String url = changeProfileUrl;
        String uploadSr = url;
        HashMap<String, String> params = new HashMap<>();
        url += "token=" + UUMID;
        url += "&new_name=head.png";
        url += "&mode=3";
        LogHelper.logError("url: " + url);

        final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            requestBody.addFormDataPart(key, params.get(key));
        }

        LogHelper.logError("111111111url: " + url);
        File file = new File(filePath);
        LogHelper.logError("file.exists(): " + file.exists() + ", file： " + file.getAbsolutePath());
        // The file becomes the form part "name", with the file's own name as its filename.
        requestBody.addFormDataPart("name", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        LogHelper.logError("55555555555555url: " + url);

        RequestBody requestBod = requestBody.build();

        Request.Builder req = new Request.Builder();
        req.url(url);
        req.post(requestBod);
        // Tags the request with the base profile route, the same value the other methods pass to
        // OkHttpHelper.
        req.tag(changeProfileUrl);
        Request request = req.build();

        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns immediately; OkHttp runs both callbacks on its own worker thread, so
        // callers must switch threads before touching views.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LogHelper.logError("str: " + e.toString());
                if (callback != null) {
                    callback.onFailure(call.request(), e);
                }
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected HTTP status " + response.code());
                    }
                    // string() reads the whole body into memory and closes it.
                    str = response.body().string();
                } catch (IOException e) {
                    // The body is closed before delegating to onFailure, so a failed read or an
                    // error status does not leak the connection.
                    response.body().close();
                    onFailure(call, e);
                    return;
                }
                LogHelper.logError("str: " + str);
                if (callback != null) {
                    callback.onSuccess(str);
                    callback.onSuccess(call.request(), str);
                }
                call.cancel();
            }
        });
    }


}
