/*
 * Callbacks through which the presenter returns loaded device parameters and the outcome of
 * setting them.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.set;

import com.zenlalio.mrec.ui.base.BaseView;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.ZfyParameters;

public interface SetZfyParameterView extends BaseView {
    void onParametersLoaded(ZfyParameters params);
    void onSetResult(boolean suc, int stateCode);
}
