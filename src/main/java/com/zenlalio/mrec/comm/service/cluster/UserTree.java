/*
 * Process-wide holder for a user tree: its url, a few public status flags and a list of UserBean
 * entries, with a TYPE enum and a text dump that lists only the non-area users.
 */
package com.zenlalio.mrec.comm.service.cluster;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserTree {
    //单实例对象
    private static volatile UserTree instance = null;

    //树的url
    public String url;
    public int status = 0;
    public int power = 0;
    public boolean isMonitoring = false;
    public boolean isRecording = false;
    public boolean isConnected = false;

    //储存的所有用户信息
    public List<UserBean> userBeans;

    //单例模式
    public static UserTree getInstance(){
        // Double-checked locking; the volatile field makes the fully built object visible to other
        // threads.
        if(instance == null){
            synchronized (UserTree.class){
                if(instance == null){
                    instance = new UserTree();
                }
            }
        }
        return instance;
    }

    private UserTree(){
        // userBeans starts empty and is not null after construction; callers fill the public list
        // directly.
        userBeans = new ArrayList<>();
    }

    /**
     * 内部枚举类
     */
    public enum TYPE {
        DT_UNKOWN,
        DT_MSERVER,
        DT_SSERVER,
        DT_SERVICE,
        DT_DEVICE,
        DT_MODULE,
        DT_POINT_BASE,
        BS_MAINVIDEO,//主视频
        BS_SUBVIDEO,//子视频
        BS_GPS,
        BS_DEVWORK,
        BS_TALK,
        BS_SOS,
        BS_CALLING,
        BS_MEDIARECORDING,
        BS_AUDIORECORDING,
        BS_AUDIO,
        BS_DROPCALL,
        BS_BATTERY,
        BS_POWEROFF,
        BS_BATTERLOW
    }

    @Override
    public String toString() {
        // Worked example: with url "u", power 0 and two beans of which one has isArea true, the
        // result is the url and power lines followed by a single bean line.
        String str = "url="+ url +"\n" +
                "power="+power+"\n";
        for (UserBean bean : userBeans) {
            // Beans marked as areas are skipped.
            if (!bean.isArea) {
                str += bean.toString();
                str += "\n";
            }
        }
        return str;
    }
}
