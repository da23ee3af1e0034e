/*
 * View contract for the account tab; it adds nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.mine;

import com.zenlalio.mrec.ui.base.BaseView;

public interface MineView extends BaseView {


}
