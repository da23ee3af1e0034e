/*
 * Lists the entry names in the assistant directory for the playback device list. When the
 * directory cannot be read, the list is empty.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.playback;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackDevicePresenter<V extends SelectPlaybackView> extends Presenter<V> {

    public ArrayList<String> listRecordFiles() {
        String[] names = new File(Constants.getAssistantDir()).list();
        // File.list returns null when the path is missing or is not a readable directory, and that
        // case becomes an empty list.
        List<String> src = names == null ? new ArrayList<String>() : Arrays.asList(names);
        LogHelper.logError("list: " + src);
        // Copying into a new ArrayList gives callers a list they can resize, which Arrays.asList
        // does not.
        return new ArrayList<String>(src);
    }

}
