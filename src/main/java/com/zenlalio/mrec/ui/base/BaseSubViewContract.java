package com.zenlalio.mrec.ui.base;

/*
 * MVP模式中负责管理界面子控件
 */

public interface BaseSubViewContract extends BaseView
{
}
