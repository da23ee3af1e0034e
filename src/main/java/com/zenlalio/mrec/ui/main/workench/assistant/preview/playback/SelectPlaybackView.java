/*
 * View contract for the playback list, adding nothing to BaseView.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.playback;

import com.zenlalio.mrec.ui.base.BaseView;

public interface SelectPlaybackView extends BaseView {

}
