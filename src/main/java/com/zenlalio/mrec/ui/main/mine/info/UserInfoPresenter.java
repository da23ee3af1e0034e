/*
 * Shows the signed-in user's profile data and avatar from the shared ParamStore param, and sends
 * avatar uploads to the server. The getters read nickname and username from that param. loadAvatar
 * and saveAvatar first copy the icon URL from the ContactsStore entry whose mobile equals the
 * username, then draw it as a circle with Glide. uploadHeadIcon sends a request with this
 * presenter as listener, and the reply comes back through onResponse or onFailure, which post
 * MSG_UPDATE_HEAD_ICON to the attached view with EventPoster. getAncestors walks group and parent
 * ids up a contact list.
 */
package com.zenlalio.mrec.ui.main.mine.info;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

public class UserInfoPresenter<V extends MineInfoView> extends Presenter<V> implements NetworkRequest.ResponseListener {
    /**
     * True when any third-party icon URL is stored, even an empty one. Otherwise it is true only
     * when mLoginType is 0. Example: icon null and mLoginType 1 gives false.
     */
    public boolean hasUserIcon() {
        boolean avatar = false;
        if (null != ParamStore.getInstance().getParam().mThreeUserIcon) {
            return true;
        }
        if (ParamStore.getInstance().getParam().mLoginType == 0) {
            avatar = true;
        }
        return avatar;
    }

    public String getNickname() {
        return ParamStore.getInstance().getParam().mNickname;
    }
    public String getUsername() {
        return ParamStore.getInstance().getParam().mUsername;
    }

    public boolean loadAvatar(Context context, ImageView view) {
        // A linear scan where the first contact whose mobile equals the username overwrites
        // mThreeUserIcon, even with that contact's null avatar. With no match the stored URL is
        // kept.
        for(ContactsBean.DataBeanX.DataBean item:ContactsStore.getInstance().contacts) {
            if(item.getUser_mobile()!=null&&item.getUser_mobile().equals(ParamStore.getInstance().getParam().mUsername)){
                ParamStore.getInstance().getParam().mThreeUserIcon = item.getUser_avatar();
                break;
            }
        }
        String url = ParamStore.getInstance().getParam().mThreeUserIcon;
        // Returns true only when a non-empty URL was passed to Glide. For a null or empty URL the
        // ImageView is left untouched and false is returned.
        if (null != url && url.length() > 0) {
            // The same account_online drawable covers placeholder, error and fallback.
            // DiskCacheStrategy.DATA keeps the downloaded source data on disk, so later loads of
            // the same URL can skip the network.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.account_online)
                    .error(R.drawable.account_online)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .fallback(R.drawable.account_online)
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            // thumbnail(0.1f) first shows the image at a tenth of its size while the full image
            // loads.
            Glide.with(context).load(url).apply(options).thumbnail(0.1f).into(view);
            return true;
        }
        return false;
    }

    public boolean saveAvatar(Context context, String headerUrl, ImageView view) {
        // Writes headerUrl into the matching contact and into the param. If no contact matches,
        // headerUrl is not stored anywhere and the earlier icon URL is shown instead.
        for(ContactsBean.DataBeanX.DataBean item:ContactsStore.getInstance().contacts) {
            if(item.getUser_mobile()!=null&&item.getUser_mobile().equals(ParamStore.getInstance().getParam().mUsername)){
                item.setUser_avatar(headerUrl);
                ParamStore.getInstance().getParam().mThreeUserIcon = item.getUser_avatar();
                break;
            }
        }
        // Persists the param before the image load, so the new URL is saved even when it is empty
        // and nothing is drawn.
        ParamStore.getInstance().save();
        String url = ParamStore.getInstance().getParam().mThreeUserIcon;
        if (null != url && url.length() > 0) {
            // DiskCacheStrategy.NONE skips the disk cache, so this load fetches the image from its
            // source instead of reusing cached data.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.account_online)
                    .error(R.drawable.account_online)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .fallback(R.drawable.account_online)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(context).load(url).apply(options).thumbnail(0.1f).into(view);
            return true;
        }
        return false;
    }

    // Collects the group/parent chain of dataBean, outermost first.
    public ArrayList<ContactsBean.DataBeanX.DataBean> getAncestors(ArrayList<ContactsBean.DataBeanX.DataBean> list,ContactsBean.DataBeanX.DataBean dataBean){
        ArrayList<ContactsBean.DataBeanX.DataBean> dataBeanArrayList = new ArrayList<>();

        // A match is an entry whose id equals either the bean's group_id or its parent_id. Only
        // the first match in list order is followed.
        for(ContactsBean.DataBeanX.DataBean tmp:list){
            if(dataBean.getGroup_id()!=null&&tmp.getId().equals(dataBean.getGroup_id())||(dataBean.getParent_id()!=null&&tmp.getId().equals(dataBean.getParent_id()))){
                // The recursion runs before the add, which puts outer entries first. Example: C
                // has parent B and B has group A. getAncestors(C) finds B and recurses on B, which
                // finds A and recurses on A, which returns []. The B call returns [A], then the C
                // call returns [A, B]. With no match the list is empty.
                dataBeanArrayList.addAll(getAncestors(list,tmp));
                dataBeanArrayList.add(tmp);
                break;
            }
        }
        return dataBeanArrayList;
    }
    public void uploadHeadIcon(String headerUrl) {
        // Each upload gets a new NetworkRequest and sends the session token stored in ParamStore.
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        // The attached view must be an Activity for this cast. The answer arrives in onResponse or
        // onFailure.
        ServerApi.uploadHeadPortrait((Activity) getView(),ParamStore.getInstance().getParam().mToken,headerUrl, request);
    }

    /**
     * onStart, onSuccess and onRequest are left empty. Only onResponse and onFailure act on the
     * request.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String progress) {

    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void onResponse(Request request, String result) {
        // The tag holds the endpoint the request was filed under, and url() holds the full request
        // URL including its query string.
        String url = request.tag().toString();
        String url2 = request.url().toString();
        // Only changeProfileUrl replies whose URL contains "mode=3" are handled. Every other reply
        // is ignored.
        if (url.equals((ServerApi.changeProfileUrl))) {
            if(url2.indexOf("mode=3")>=0) {
                Gson gson = new Gson();
                try {
                    CommonBean commonBean = gson.fromJson(result, CommonBean.class);
                    HashMap<String, Object> messageData = new HashMap<>();
                    // On success the parsed CommonBean goes under "data" for the view to read.
                    messageData.put("data", commonBean);
                    EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_HEAD_ICON, messageData);
                }catch (Exception e){
                    e.printStackTrace();
                    // A parse error is reported in the same shape as onFailure: result "-1" and
                    // the exception text. The view therefore handles one message type for every
                    // outcome.
                    HashMap<String, Object> messageData = new HashMap<>();
                    messageData.put("result", "-1");
                    messageData.put("data", e.toString());
                    EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_HEAD_ICON, messageData);
                }
            }
        }
    }

    @Override
    public void onFailure(Request request, Exception e) {
        // Any failure, whatever the endpoint, is posted as a failed avatar update.
        HashMap<String, Object> messageData = new HashMap<>();
        messageData.put("result", "-1");
        messageData.put("data", e.toString());
        EventPoster.post(getView(), EventbusMessage.MSG_UPDATE_HEAD_ICON, messageData);
    }
}
