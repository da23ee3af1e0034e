package com.zenlalio.mrec.ui.base;

/*
 * MVP模式的基本View（Activity/Fragment）
 */

public interface BaseView
{
}
