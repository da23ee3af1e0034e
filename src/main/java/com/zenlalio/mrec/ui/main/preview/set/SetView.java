package com.zenlalio.mrec.ui.main.preview.set;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * 设置界面业务接口文件
 */
public interface SetView extends BaseView {
}
