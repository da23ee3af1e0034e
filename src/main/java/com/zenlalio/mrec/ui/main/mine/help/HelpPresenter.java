/*
 * Answers identity questions for the help screen by comparing the stored integer identity with
 * IDENTITY enum ordinals; isAdmin and isUser are both false for any other stored value.
 */
package com.zenlalio.mrec.ui.main.mine.help;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;

public class HelpPresenter<V extends HelpView> extends Presenter<V> {

    public HelpPresenter() {
    }

    /**
     * 是否是管理员
     */
    public boolean isAdmin() {
        // Relies on mIdentity holding an ordinal, so reordering the IDENTITY constants would
        // change which stored values match.
        return ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.ADMIN.ordinal();
    }

    /**
     * 是否是普通用户
     */
    public boolean isUser() {
        return ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.USER.ordinal();
    }
}
