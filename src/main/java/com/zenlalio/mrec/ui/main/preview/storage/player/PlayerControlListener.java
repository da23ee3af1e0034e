package com.zenlalio.mrec.ui.main.preview.storage.player;

/**
 * Buttons of the player's controller: 1 next file, 2 previous file.
 */
public interface PlayerControlListener {
    void onControl(int action);
}
