/*
 * Supplies the account screen's values from the stored parameters and the contacts store, keeping
 * no state of its own.
 */
package com.zenlalio.mrec.ui.main.mine.set.accountsecurity;

import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.Presenter;

public class AccountAndSecurityPresenter<V extends AccountAndSecurityView> extends Presenter<V>
{

    public AccountAndSecurityPresenter()
    {

    }

    public String getPhoneNumber()
    {
        return ParamStore.getInstance().getParam().mUsername;
    }

    /**
     * Scans the contacts in order and returns the full name of the first whose mobile equals
     * mUsername; contacts with a null mobile are skipped, and with no match mUsername itself is
     * returned.
     */
    public String getDisplayName()
    {
        for (ContactsBean.DataBeanX.DataBean bean : ContactsStore.getInstance().contacts)
        {
            if (bean.getUser_mobile() != null && bean.getUser_mobile().equals(getPhoneNumber()))
            {
                return bean.getFull_name();
            }
        }
        return getPhoneNumber();
    }
}
