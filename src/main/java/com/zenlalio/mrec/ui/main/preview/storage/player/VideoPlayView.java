package com.zenlalio.mrec.ui.main.preview.storage.player;

import com.zenlalio.mrec.ui.base.BaseView;

/**
 * The player screen, told by its presenter which file of the list is now playing.
 */
public interface VideoPlayView extends BaseView {
    void onPlayIndexChanged(int position);
}
