// Stand-in for EaseUserUtils (com.easeui, a fork of Easemob EaseUI that no registry serves): shows a user's name and avatar. No user
// profiles are to be had, so a user's own avatar is left as the view has it.
package com.easeui.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class EaseUserUtils {

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
    }

    /** Loads the avatar picture from its address, if there is one. */
    public static void setUserAvatarUrl(Context context, String avatarUrl, ImageView imageView) {
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Glide.with(context).load(avatarUrl).into(imageView);
        }
    }

    public static void setUserNick(String username, TextView textView) {
        if (textView != null) {
            textView.setText(username);
        }
    }
}
