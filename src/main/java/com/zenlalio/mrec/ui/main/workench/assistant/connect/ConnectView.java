/*
 * View contract for the connect screen, adding no methods to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.connect;

import com.zenlalio.mrec.ui.base.BaseView;

public interface ConnectView extends BaseView {
    
}
