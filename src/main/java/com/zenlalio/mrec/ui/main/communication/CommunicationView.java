/*
 * View contract for the communication screen, adding nothing beyond BaseView.
 */
package com.zenlalio.mrec.ui.main.communication;

import com.zenlalio.mrec.ui.base.BaseView;

public interface CommunicationView extends BaseView {
}
