/*
 * Marker view type for BindPresenter; it adds no methods to BaseView.
 */
package com.zenlalio.mrec.ui.login.bind;

import com.zenlalio.mrec.ui.base.BaseView;

public interface BindView extends BaseView {

}
