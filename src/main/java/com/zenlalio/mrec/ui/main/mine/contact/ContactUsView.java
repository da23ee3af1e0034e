/*
 * Marker view type for the contact screen, declaring nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.mine.contact;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ContactUsView extends BaseView {
}
