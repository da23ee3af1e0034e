package com.zenlalio.mrec;

import android.content.Context;

import com.easeui.domain.EaseUser;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat users' profiles, read from and written to the platform contact list (ContactsStore), where
 * a user's chat name is the contact's mobile number.
 */
public class UserRepository {
    private static UserRepository instance = null;

    public static synchronized UserRepository getInstance() {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    // the contact list is loaded by the app at start; nothing more to set up
    public void init(Context context) {
    }

    public void fetchUsers(List<String> usernames, EMValueCallBack<List<EaseUser>> callback) {
        List<EaseUser> users = new ArrayList<>();
        for (String username : usernames) {
            users.add(toUser(username));
        }
        callback.onSuccess(users);
    }

    public void fetchUser(String username, EMValueCallBack<EaseUser> callback) {
        callback.onSuccess(toUser(username));
    }

    public boolean changeNickname(String nickname) {
        ContactsBean.DataBeanX.DataBean contact = findContact(EMClient.getInstance().getCurrentUser());
        if (contact == null) {
            return false;
        }
        contact.setFull_name(nickname);
        ContactsStore.getInstance().save();
        return true;
    }

    /** Saves the picture as the current user's avatar and returns its path, or null. */
    public String uploadAvatar(byte[] data) {
        File file = new File(Constants.getRootDirSlash() + "avatar_" + EMClient.getInstance().getCurrentUser() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        ContactsBean.DataBeanX.DataBean contact = findContact(EMClient.getInstance().getCurrentUser());
        if (contact != null) {
            contact.setUser_avatar(file.getPath());
            ContactsStore.getInstance().save();
        }
        return file.getPath();
    }

    private EaseUser toUser(String username) {
        EaseUser user = new EaseUser(username);
        ContactsBean.DataBeanX.DataBean contact = findContact(username);
        if (contact != null) {
            user.setNickname(contact.getFull_name());
            user.setAvatar(contact.getUser_avatar());
        }
        return user;
    }

    /** The platform contact whose mobile number is the chat user name username, or null. */
    public ContactsBean.DataBeanX.DataBean findContact(String username) {
        for (ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
            if (username != null && username.equals(contact.getUser_mobile())) {
                return contact;
            }
        }
        return null;
    }
}
