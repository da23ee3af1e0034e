/*
 * Reads and writes the five notification flags on the shared ParamStore parameters. Each setter
 * changes one field and then calls save, while each getter returns the current field value. The
 * activity reads all five getters once when building the screen and calls one setter for each
 * finished toggle.
 */
package com.zenlalio.mrec.ui.main.mine.set.notification;

import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;

public class NewMsgNotifPresenter<V extends NewMsgNotifView> extends Presenter<V>
{

    public NewMsgNotifPresenter()
    {

    }

    /**
     * Every setter follows the same order: write the field first, then call save, so save runs
     * after the new value is in place.
     */
    public void setNewMsgNotif(boolean on)
    {
        ParamStore.getInstance().getParam().mNewMsgNotif = on;
        ParamStore.getInstance().save();
    }

    /**
     * Getters read the field directly, so a value set through this presenter is returned by the
     * next read.
     */
    public boolean isNewMsgNotif()
    {
        return ParamStore.getInstance().getParam().mNewMsgNotif;
    }

    public void setVoiceVideoNotif(boolean on)
    {
        ParamStore.getInstance().getParam().mVoiceVideoNotif = on;
        ParamStore.getInstance().save();
    }

    public boolean isVoiceVideoNotif()
    {
        return ParamStore.getInstance().getParam().mVoiceVideoNotif;
    }

    public void setShowMsgDetails(boolean on)
    {
        ParamStore.getInstance().getParam().mShowMsgDetails = on;
        ParamStore.getInstance().save();
    }

    public boolean isShowMsgDetails()
    {
        return ParamStore.getInstance().getParam().mShowMsgDetails;
    }

    public void setNotifSound(boolean on)
    {
        ParamStore.getInstance().getParam().mNotifSound = on;
        ParamStore.getInstance().save();
    }

    public boolean isNotifSound()
    {
        return ParamStore.getInstance().getParam().mNotifSound;
    }

    public void setNotifVibration(boolean on)
    {
        ParamStore.getInstance().getParam().mNotifVibration = on;
        ParamStore.getInstance().save();
    }

    public boolean isNotifVibration()
    {
        return ParamStore.getInstance().getParam().mNotifVibration;
    }

}
