/*
 * View contract for the version screen, with no methods beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.version;

import com.zenlalio.mrec.ui.base.BaseView;

public interface MineVersionView extends BaseView {

}
