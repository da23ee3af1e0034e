package com.zenlalio.mrec.ui.login.fragment.register;

import com.zenlalio.mrec.ui.base.BaseView;

//RegisterView接口
public interface RegisterView2 extends BaseView {

}
