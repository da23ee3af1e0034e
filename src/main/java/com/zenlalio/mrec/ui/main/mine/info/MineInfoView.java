/*
 * View contract for the profile screen; declares nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.info;

import com.zenlalio.mrec.ui.base.BaseView;

public interface MineInfoView extends BaseView { }
